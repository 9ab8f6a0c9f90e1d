package com.zensarel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.zensarel.other.Service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.chat.AppUtils;
import app.chat.RecordingSession;
import app.ui.AddChannelErrorShower;
import app.ui.AddChannelErrorTask;
import app.ui.AddChannelFinisher;
import app.ui.AddSettingsRowRunnable;
import app.ui.AppendTagClickListener;
import app.ui.AudioFocusListener;
import app.ui.AuthErrorTask;
import app.ui.AuthErrorUpdater;
import app.ui.BadgeCountUpdater;
import app.ui.BlockLogTableUpdater;
import app.ui.BlockSpeakerListener;
import app.ui.BlockUserConfirmListener;
import app.ui.CancelDialogListener;
import app.ui.ChannelDeletedFinisher;
import app.ui.ChannelListBuilder;
import app.ui.ChannelListShowTask;
import app.ui.ChannelOffClickListener;
import app.ui.ChannelOpenTask;
import app.ui.ChannelRowRunnable;
import app.ui.ChannelStopAndOpenTask;
import app.ui.ChatAlertRunner;
import app.ui.ChatImageUpdater;
import app.ui.ChatMessageNotifier;
import app.ui.ChatNotifier;
import app.ui.CheckInputRunnable;
import app.ui.ClearSettingsLayoutTask;
import app.ui.ConfirmSendListener;
import app.ui.ConnectIndicatorResetTask;
import app.ui.ConnectionTask;
import app.ui.DecodeImageThread;
import app.ui.DecodedPacket;
import app.ui.DismissDialogListener;
import app.ui.EmptyListMessage;
import app.ui.EmptyTaskCompleteListener;
import app.ui.ExitDialogShower;
import app.ui.FileModifiedComparator;
import app.ui.GoogleSignInResultCallback;
import app.ui.HideChannelWaitTask;
import app.ui.HideOpenChannelWaitTask;
import app.ui.HideUploadIndicatorRunnable;
import app.ui.HideWaitOnDeleteTask;
import app.ui.HideWaitOverlayTask;
import app.ui.HideWaitTask;
import app.ui.HideWaitViewsRunnable;
import app.ui.ImagePreviewClickListener;
import app.ui.InstallBannerShower;
import app.ui.KillProcessClickListener;
import app.ui.LeaveChannelFinisher;
import app.ui.LoadImageThread;
import app.ui.MenuSelectListener;
import app.ui.MessageDb;
import app.ui.MicPermissionCancelListener;
import app.ui.MicPermissionSettingsOpener;
import app.ui.NewChannelMessageNotifier;
import app.ui.NewMessageNotifier;
import app.ui.NewMessageRunnable;
import app.ui.NicknameErrorReset;
import app.ui.NicknameSaveTask;
import app.ui.NicknameSubmitClickListener;
import app.ui.NoOpDialogListener;
import app.ui.OffChannelFinisher;
import app.ui.OpenChannelNotifier;
import app.ui.OpenSettingsListener;
import app.ui.PacketCodec;
import app.ui.PhonePermissionSettingsOpener;
import app.ui.PhoneStateReceiver;
import app.ui.PostOnUiRunnable;
import app.ui.RemoveLayoutAndRowRunnable;
import app.ui.RemoveViewsRunnable;
import app.ui.RequestPermissionsClickListener;
import app.ui.ResetConnectionRunnable;
import app.ui.ScrollToBottomRunnable;
import app.ui.ScrollToNewRowRunnable;
import app.ui.SearchWaitHider;
import app.ui.SendCommandTask;
import app.ui.SendImageRunnable;
import app.ui.SendMediaRunnable;
import app.ui.ServerAlertUpdater;
import app.ui.ShowAlertDialogTask;
import app.ui.ShowChatButtonsRunnable;
import app.ui.ShowPlaceholderTextRunnable;
import app.ui.ShowToastRunnable;
import app.ui.ShowUserListButtonRunnable;
import app.ui.SimpleAppendTagClickListener;
import app.ui.SocketClient;
import app.ui.StoragePermissionListener;
import app.ui.TagLongClickListener;
import app.ui.UpdateStateOffRunnable;
import app.ui.UserAvatarUpdater;
import app.ui.UserRowTask;
import app.ui.ValidateInputTask;
import app.ui.VolumeDisplayUpdater;
import app.ui.WavFileExporter;

/**
 * The one screen of the app. Pages are layouts switched with setContentView, so a view looked up
 * by id may be absent from the page shown. Server packets arrive in onCommand.
 */
public class MainActivity extends Activity {

    public static volatile boolean isActive = false;
    public static String appVersion = "";
    /** Store id of this app, for the store page the version refusal offers. */
    public static String appKey = "com.zensarel";
    /** Store id of the radio app the main page's install banner offers. */
    public static String radioAppKey = "com.zensarel.radio";

    public final Object lock = new Object();
    public Settings settings = new Settings();
    public MessageDb prefs;
    public ConnectionTask commandSender;
    public ActivityResultLauncher<Intent> firstIntentLauncher;
    public ActivityResultLauncher<Intent> exportLauncher;
    public AccountInfo accountInfo = new AccountInfo();
    public String deviceId = "";
    public String certSha1 = "";
    public String authToken = "";
    public String nickname = "";
    public String alertText = "";
    public String appFolderName = "zensarel";
    public String lastPhoneState = "";
    public int userId = 0;
    public int channelId = 0;
    public int currentPage = 0;
    public int lastOpenChannel = 0;
    public int newMessageCount = 0;
    public int unreadMessages = 0;
    public int unreadChannelMessages = 0;
    public int unreadImages = 0;
    public int themeIndex = 0;
    public int menuStyle = 0;
    public int selectedMenuIndex = -1;
    public int iconState = 0;
    public int lastVolumePercent = 0;
    public int accessLevel = 0;
    public int blockTargetId = 0;
    public int pendingChannelId = 0;
    public int selectedUserId = 0;
    public int bufferCapacity = 0;
    public int bufferOffset = 0;
    public int screenWidth = 0;
    public float density = 1.0f;
    public boolean autoScroll = true;
    public boolean autoScrollEnabled = true;
    public boolean autoScrollPending = true;
    public boolean channelAutoScrollPending = true;
    public boolean isMuted = false;
    public boolean mutedBeforeCall = false;
    public boolean isActiveUser = false;
    public boolean isAdmin = false;
    public boolean moderatorMenuEnabled = true;
    public boolean userMenuEnabled = true;
    public boolean isExporting = false;
    public boolean mutedByCall = false;
    public boolean isBusy2 = false;
    public boolean invertColors = false;
    /** Set when the login info of a new sign-in went out, rather than the stored cmd_2 login. */
    public boolean freshSignIn = false;
    /** The install banner was answered in this run. */
    public boolean installBannerClosed = false;
    public Typeface typeface;
    public Typeface appTypeface;
    public AudioManager audioManager;
    public Thread timerThread;
    public WaveformView waveformView;
    public WaveformView soundVisualizerView;
    public ArrayList<byte[]> pendingChunks;
    public ArrayList<View> unreadBadges = new ArrayList<>();
    public ArrayList<ModeratorRowViews> moderatorList = new ArrayList<>();
    public ArrayList<ContactRowHolder> contactRows = new ArrayList<>();
    public ArrayList<ChatRow> menuItems = new ArrayList<>();
    public ArrayList<Integer> mutedUserIds = new ArrayList<>();
    public ArrayList<Integer> blackListIds = new ArrayList<>();
    public ArrayList<ChannelCount> blockNoticeCounts = new ArrayList<>();
    public HashMap<Integer, String> userNamesById = new HashMap<>();
    public HashMap<Integer, String> avatarUrlsById = new HashMap<>();
    public HashMap<Long, ImageView> imageViewsById = new HashMap<>();
    public HashMap<Long, LinearLayout> rowViewsById = new HashMap<>();
    /** The user's channels from the server: id, name, owner id, unread count. */
    public ArrayList<String[]> myChannels = new ArrayList<>();
    /** Image view keys waiting for the bitmap the server sends back, oldest first. */
    public final LinkedList<Long> pendingImageIds = new LinkedList<>();
    public RecordingSession recording = new RecordingSession();
    public PhoneStateReceiver phoneStateReceiver;
    public AudioFocusListener audioFocusListener;
    public LocalReceiver localReceiver;
    /** Hints over the mic and indicator, started on the first channel visit. */
    public HintTimer hintTimer;
    public final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

    /** Hands each launch to startActivityForResult and gets results back in onActivityResult. */
    public final ActivityResultRegistry resultRegistry = new ActivityResultRegistry() {
        @Override
        public <I, O> void onLaunch(int requestCode, ActivityResultContract<I, O> contract, I input, ActivityOptionsCompat options) {
            startActivityForResult(contract.createIntent(MainActivity.this, input), requestCode);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        density = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        try {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (RuntimeException e) {
            typeface = Typeface.DEFAULT;
        }
        appTypeface = typeface;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            appVersion = info.versionName;
            if (info.signatures != null && info.signatures.length > 0) {
                certSha1 = hexSha1(info.signatures[0].toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String androidId = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
        deviceId = androidId == null ? "" : androidId;

        prefs = new MessageDb(this);
        prefs.createTables();
        loadSettings();

        firstIntentLauncher = resultRegistry.register("first_intent", new ActivityResultContracts.StartActivityForResult(), new GoogleSignInResultCallback(this));
        exportLauncher = resultRegistry.register("export_wav", new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                onExportPathChosen(result);
            }
        });

        phoneStateReceiver = new PhoneStateReceiver(this);
        registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        audioFocusListener = new AudioFocusListener(this);
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Package changes reach a running app only through a registered receiver.
        localReceiver = new LocalReceiver();
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        packages.addDataScheme("package");
        registerReceiver(localReceiver, packages);

        showConnectionPage();
        handleIntent(getIntent());
        String host = prefs.getKeyValue("server_host", "127.0.0.1");
        int port = Integer.parseInt(prefs.getKeyValue("server_port", "7777"));
        commandSender = new ConnectionTask(this, this, host, port);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        if (commandSender != null) commandSender.stop();
        sendExecutor.shutdownNow();
        unregisterReceiver(phoneStateReceiver);
        unregisterReceiver(localReceiver);
        audioManager.abandonAudioFocus(audioFocusListener);
        super.onDestroy();
    }

    /** Back from search, settings and an open channel goes to the main page; from the nickname page opened in the settings, back to them. */
    @Override
    public void onBackPressed() {
        if (currentPage == 19 || currentPage == 3 || currentPage == 16) showMainPage();
        else if (currentPage == 21) openSettingsPage();
        else super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!resultRegistry.dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** LocalReceiver passes a removed package: drop what was kept for it. */
    public void handleIntent(Intent intent) {
        if (intent == null || intent.getStringExtra("package_uninstall") == null) return;
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getStringExtra("action"))) {
            prefs.putKeyValue("installed_" + intent.getStringExtra("package_uninstall"), "0");
        }
    }

    public static String hexSha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            return "";
        }
    }

    // ---- settings kept in MessageDb's keyvalue table

    public void loadSettings() {
        settings.connectionType = Integer.parseInt(prefs.getKeyValue("app_settings_type_connection_server_1", "0"));
        settings.connectionMode = Integer.parseInt(prefs.getKeyValue("app_settings_connection_mode", "0"));
        settings.googleId = prefs.getKeyValue("app_settings_google_id", "");
        settings.blockTimeStamp = Long.parseLong(prefs.getKeyValue("app_settings_block_timestamp", "0"));
        accountInfo.login = prefs.getKeyValue("app_settings_login", "");
        settings.theme = Integer.parseInt(prefs.getKeyValue("app_settings_theme", "0"));
        settings.themeMode = settings.theme;
        themeIndex = settings.theme;
        invertColors = prefs.getKeyValue("app_settings_invert_colors", "0").equals("1");
        settings.mainUiColor = Integer.parseInt(prefs.getKeyValue("app_settings_colot_main_ui", String.valueOf(settings.mainUiColor)));
        boolean sound = prefs.getKeyValue("app_settings_sound", "1").equals("1");
        boolean vibration = prefs.getKeyValue("app_settings_vibration", "1").equals("1");
        settings.soundEnabled = settings.chatSound = settings.chatSoundEnabled = settings.soundInnerMessages = sound;
        settings.vibrationEnabled = settings.chatVibration = settings.chatVibrationEnabled = settings.vibrateInnerMessages = vibration;
        settings.recordEnabled = prefs.getKeyValue("app_settings_record", "0").equals("1");
        settings.hiddenMode = prefs.getKeyValue("app_settings_hidden", "0").equals("1");
        newMessageCount = Integer.parseInt(prefs.getKeyValue("count_new_messages", "0"));
        lastOpenChannel = Integer.parseInt(prefs.getKeyValue("count_new_messages_chid", "0"));
    }

    // ---- pages

    public void showPage(int layout, int page) {
        setContentView(layout);
        currentPage = page;
        waveformView = null;
        soundVisualizerView = null;
        View root = findViewById(android.R.id.content);
        if (settings.theme != 0 && root != null) root.setBackgroundColor(Color.parseColor("#222222"));
    }

    public void showConnectionPage() {
        showPage(R.layout.page_connection, 0);
        TextView version = (TextView) findViewById(R.id.tv_connection_server_version);
        version.setText(getString(R.string.ru_version) + ": " + appVersion);
    }

    public void showAuthPage() {
        showPage(R.layout.page_auth, 1);
        findViewById(R.id.btn_page_auth_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authenticateGoogleSignIn();
            }
        });
    }

    public static void openNicknamePage(MainActivity activity, int page) {
        activity.showPage(R.layout.page_set_nikname, page);
        ((EditText) activity.findViewById(R.id.et_page_set_nikname_value)).setText(activity.nickname);
        activity.findViewById(R.id.btn_page_set_nikname_ok).setOnClickListener(new NicknameSubmitClickListener(activity));
    }

    public void showMainPage() {
        showPage(R.layout.page_main, 2);
        channelId = 0;
        findViewById(R.id.imageButton_page_main_setting_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettingsPage();
            }
        });
        findViewById(R.id.imageButton_page_main_menu_add_channel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchPage();
            }
        });
        fillMainChannels();
        showOwnChannels();
        if (alertText.length() > 0) new ServerAlertUpdater(this).run();
        loadBlockLog();
        showInstallBanner();
        // The first visit shows hints over the settings and add-channel buttons.
        int visits = parseIntOr(prefs.getKeyValue("main_page_visits", "0"), 0);
        if (visits < 1) {
            prefs.putKeyValue("main_page_visits", String.valueOf(visits + 1));
            new MenuHintTimer(this, 1000).start();
        }
    }

    /** Offers the radio app until it is installed (yes opens its store page); no hides it for this run. */
    public void showInstallBanner() {
        if (installBannerClosed || !prefs.getKeyValue("installed_" + radioAppKey, "0").equals("0")) return;
        new InstallBannerShower(this).run();
        View.OnClickListener answer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installBannerClosed = true;
                findViewById(R.id.fl_page_main_install_radio_app).setVisibility(View.GONE);
                if (v.getId() != R.id.tv_page_main_install_app_yes) return;
                prefs.putKeyValue("installed_" + radioAppKey, "1");
                startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + radioAppKey)));
            }
        };
        findViewById(R.id.tv_page_main_install_app_yes).setOnClickListener(answer);
        findViewById(R.id.tv_page_main_install_app_no).setOnClickListener(answer);
    }

    /** The user's channels, each row opening the channel, with its unread badge in unreadBadges. */
    public void fillMainChannels() {
        LinearLayout list = (LinearLayout) findViewById(R.id.ll_page_main_list_channels);
        if (list == null) return;
        list.removeAllViews();
        unreadBadges.clear();
        menuItems.clear();
        for (final String[] ch : myChannels) {
            LinearLayout row = new LinearLayout(this);
            row.setBackgroundResource(R.drawable.style_select_menu);
            // The rows are the menu: a tap marks the row (MenuSelectListener) and opens its channel.
            ChatRow item = new ChatRow();
            item.layout = row;
            row.setTag(menuItems.size());
            menuItems.add(item);
            TextView name = new TextView(this);
            name.setText(ch[1]);
            name.setTypeface(appTypeface);
            name.setTextSize(18.0f);
            name.setTextColor(settings.theme == 0 ? Color.BLACK : Color.WHITE);
            name.setPadding((int) (8 * density), (int) (10 * density), (int) (8 * density), (int) (10 * density));
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            TextView badge = new TextView(this);
            badge.setTextColor(Color.parseColor("#d01010"));
            badge.setPadding((int) (8 * density), 0, (int) (8 * density), 0);
            row.addView(badge);
            unreadBadges.add(badge);
            item.textView = name;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MenuSelectListener(MainActivity.this).onClick(v);
                    openChannel(Integer.parseInt(ch[0]));
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AppTheme))
                            .setTitle(getString(R.string.leave_channel_title) + " '" + ch[1] + "'?")
                            .setPositiveButton(getString(R.string.ru_yes), new ConfirmSendListener(MainActivity.this, Integer.parseInt(ch[0])))
                            .setNegativeButton(getString(R.string.ru_no), new CancelDialogListener(MainActivity.this))
                            .show();
                    return true;
                }
            });
            list.addView(row);
        }
        if (selectedMenuIndex >= 0 && selectedMenuIndex < menuItems.size()) new MenuSelectListener(this).onClick(menuItems.get(selectedMenuIndex).layout);
        updateUnreadBadges();
    }

    public void openSearchPage() {
        showPage(R.layout.page_search, 19);
        FrameLayout wait = (FrameLayout) findViewById(R.id.fl_page_list_channels_wait);
        if (wait != null) wait.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_page_search_password_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> params = new ArrayList<>();
                params.add(String.valueOf(pendingChannelId));
                params.add(String.valueOf(userId));
                params.add(authToken);
                params.add(certSha1);
                params.add(deviceId);
                params.add(((EditText) findViewById(R.id.et_page_search_password)).getText().toString());
                FrameLayout addWait = (FrameLayout) findViewById(R.id.fl_page_add_channel_wait);
                if (addWait != null) addWait.setVisibility(View.VISIBLE);
                sendCommand(PacketCodec.encodePacket("S_ADD_CHANNEL", params, null, JniApi.dfp2()), null, null);
            }
        });
        // Cancel closes the password form, close the channel info.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(v.getId() == R.id.btn_page_search_info_close ? R.id.fl_page_search_info_channel : R.id.fl_page_search_set_password).setVisibility(View.GONE);
            }
        };
        findViewById(R.id.btn_page_search_password_cancel).setOnClickListener(close);
        findViewById(R.id.btn_page_search_info_close).setOnClickListener(close);
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(userId));
        commandSender.enqueue("LOAD_LIST_CHANNELS", args, null, SocketClient.defaultPriority);
    }

    public void showChannelList(ArrayList<byte[]> items) {
        new SearchWaitHider(this).run();
        if (items == null || items.isEmpty()) {
            LinearLayout list = (LinearLayout) findViewById(R.id.ll_page_search);
            if (list != null) list.removeAllViews();
            new HideWaitViewsRunnable(this).run();
            return;
        }
        DecodedPacket data = new DecodedPacket();
        data.items = items;
        new ChannelListBuilder(this, data).run();
        FrameLayout wait = (FrameLayout) findViewById(R.id.fl_page_list_channels_wait);
        if (wait != null) wait.setVisibility(View.GONE);
    }

    public void openSettingsPage() {
        showPage(R.layout.page_settings, 3);
        bindSwitch(R.id.sw_settings_sound, "app_settings_sound", settings.soundEnabled);
        bindSwitch(R.id.sw_settings_vibration, "app_settings_vibration", settings.vibrationEnabled);
        bindSwitch(R.id.sw_settings_record, "app_settings_record", settings.recordEnabled);
        bindSwitch(R.id.sw_settings_hidden, "app_settings_hidden", settings.hiddenMode);
        bindSwitch(R.id.sw_settings_theme, "app_settings_theme", settings.theme != 0);
        bindSwitch(R.id.sw_settings_invert, "app_settings_invert_colors", invertColors);
        bindSwitch(R.id.sw_settings_connection_type, "app_settings_type_connection_server_1", settings.connectionType != 0);
        LinearLayout color = (LinearLayout) findViewById(R.id.v_settings_color_main);
        color.setBackgroundColor(settings.mainUiColor);
        color.setOnClickListener(new ColorPickClickListener(this, color));
        findViewById(R.id.tv_settings_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNicknamePage(MainActivity.this, 21);
            }
        });
        findViewById(R.id.tv_settings_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });
        findViewById(R.id.tv_settings_exit).setOnClickListener(new KillProcessClickListener(this));
    }

    /** A switch kept in the keyvalue table; the settings are read back after each change. */
    public void bindSwitch(int id, final String key, boolean value) {
        CompoundButton sw = (CompoundButton) findViewById(id);
        sw.setChecked(value);
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                prefs.putKeyValue(key, checked ? "1" : "0");
                loadSettings();
            }
        });
    }

    public void signOut() {
        signInClient().signOut().addOnCompleteListener(app.tasks.TaskExecutors.MAIN_THREAD, new EmptyTaskCompleteListener(this));
        resetServerState(this);
        showAuthPage();
    }

    // ---- connection and sign-in

    /** Writes an encoded packet to the server off the UI thread; imgId keys the image view its reply fills. */
    public void sendCommand(final byte[] packet, final Long imgId, final Runnable afterSend) {
        if (packet == null) return;
        if (imgId != null) {
            synchronized (pendingImageIds) {
                pendingImageIds.add(imgId);
            }
        }
        sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (SocketClient.lock) {
                    try {
                        if (commandSender.socket == null) return;
                        OutputStream out = commandSender.socket.getOutputStream();
                        out.write(packet);
                        out.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                if (afterSend != null) runOnUiThread(afterSend);
            }
        });
    }

    public void authenticateGoogleSignIn() {
        // onConnected calls this from the connection thread; the launch belongs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                firstIntentLauncher.launch(signInClient().getSignInIntent(), null);
            }
        });
    }

    public GoogleSignInClient signInClient() {
        return GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
    }

    public void handleSignInAccount(GoogleSignInAccount account) {
        applyGoogleAccount(account);
    }

    /** Keeps the signed-in account, switches to connection mode 2 and logs in with it. */
    public void applyGoogleAccount(GoogleSignInAccount account) {
        settings.googleId = account.getId();
        settings.connectionMode = 2;
        accountInfo.login = account.getEmail();
        accountInfo.displayName = account.getDisplayName();
        prefs.putKeyValue("app_settings_google_id", settings.googleId);
        prefs.putKeyValue("app_settings_connection_mode", "2");
        prefs.putKeyValue("app_settings_login", accountInfo.login);
        sendLoginInfo();
    }

    public int versionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public void sendLoginInfo() {
        ArrayList<String> args = new ArrayList<>();
        args.add(settings.googleId);
        args.add(accountInfo.login);
        args.add(accountInfo.displayName == null ? "" : accountInfo.displayName);
        args.add(certSha1);
        args.add(String.valueOf(versionCode()));
        args.add(settings.hiddenMode ? "3" : "0");
        args.add(deviceId);
        freshSignIn = true;
        commandSender.enqueue("S_LOGIN_INFO", args, null, SocketClient.defaultPriority);
    }

    /** Forgets the server session, so the next connection shows the auth page. */
    public static void resetServerState(MainActivity activity) {
        activity.commandSender.pingEnabled = false;
        activity.userId = 0;
        activity.authToken = "";
        activity.settings.blockTimeStamp = 0;
        activity.settings.connectionMode = 0;
        activity.settings.googleId = "";
        activity.accountInfo.login = "";
        activity.prefs.putKeyValue("app_settings_block_timestamp", "0");
        activity.prefs.putKeyValue("app_settings_connection_mode", "0");
        activity.prefs.putKeyValue("app_settings_google_id", "");
        activity.prefs.putKeyValue("app_settings_login", "");
    }

    public static String item(DecodedPacket packet, int i) {
        return packet.items != null && packet.items.size() > i ? new String(packet.items.get(i)) : "";
    }

    /** Every server packet, on the reader thread; it counts as activity for the 33 s watchdog. */
    public void onCommand(final DecodedPacket packet) {
        commandSender.lastActivity = System.currentTimeMillis();
        if (packet.text.startsWith("S_SPEAK_")) onTalkReply(packet);
        switch (packet.text) {
            case "S_MSG":
            case "S_M_MSG":
            case "S_IMG":
            case "S_M_IMG":
            case "S_IMG_OK":
            case "S_M_IMG_OK":
            case "S_DOWNLOAD_IMG":
            case "S_M_DOWNLOAD_IMG":
                onChatCommand(packet);
                break;
            case "S_LOGIN_OK":
                userId = parseIntOr(item(packet, 0), 0);
                authToken = item(packet, 1);
                nickname = item(packet, 2);
                settings.googleId = item(packet, 3);
                settings.blockTimeStamp = Long.parseLong(item(packet, 4));
                accessLevel = parseIntOr(item(packet, 5), 0);
                isAdmin = item(packet, 6).equals("1");
                prefs.putKeyValue("app_settings_google_id", settings.googleId);
                prefs.putKeyValue("app_settings_block_timestamp", String.valueOf(settings.blockTimeStamp));
                prefs.saveNickname(userId, nickname);
                commandSender.pingEnabled = true;
                // The cmd_2 login checks the nickname with CheckInputRunnable, a fresh sign-in with ValidateInputTask.
                runOnUiThread(freshSignIn ? new ValidateInputTask(this) : new CheckInputRunnable(this));
                freshSignIn = false;
                break;
            case "S_AUTH_ERROR":
                // A refused fresh sign-in reports through AuthErrorUpdater, a refused cmd_2 login through AuthErrorTask.
                final Runnable authError = freshSignIn ? new AuthErrorUpdater(this) : new AuthErrorTask(this);
                freshSignIn = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAuthPage();
                        authError.run();
                    }
                });
                break;
            case "S_VERSION_OLD":
                runOnUiThread(new ExitDialogShower(this));
                break;
            case "S_RESET":
                runOnUiThread(new ResetConnectionRunnable(this));
                break;
            case "S_LIST_CHANNELS":
                runOnUiThread(new ChannelListShowTask(this, packet));
                break;
            case "S_MY_CHANNELS":
                final ArrayList<String[]> channels = new ArrayList<>();
                if (packet.items != null) {
                    for (byte[] entry : packet.items) channels.add(new String(entry).split("\\|\\|"));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myChannels = channels;
                        showOwnChannels();
                        if (currentPage == 2) fillMainChannels();
                        new HideWaitTask(MainActivity.this).run();
                    }
                });
                break;
            case "S_SERVER_ALERT":
                alertText = item(packet, 0);
                runOnUiThread(new ServerAlertUpdater(this));
                break;
            case "S_SET_NICK_NAME_OK":
                prefs.saveNickname(userId, item(packet, 0));
                runOnUiThread(new NicknameSaveTask(this));
                break;
            case "S_SET_NICK_NAME_ERROR":
                runOnUiThread(new NicknameErrorReset(this));
                break;
            case "S_ADD_CHANNEL_OK":
                runOnUiThread(new AddChannelFinisher(this));
                break;
            case "S_ADD_CHANNEL_ERROR":
                // Code 1 is a channel not found; a wrong password (2) or the black list (3) is access denied.
                runOnUiThread(item(packet, 1).equals("1") ? new AddChannelErrorTask(this) : new AddChannelErrorShower(this));
                break;
            case "S_DELETE_CHANNEL_OK":
                runOnUiThread(new HideWaitOnDeleteTask(this));
                break;
            case "S_DELETE_CHANNEL_ERROR":
                runOnUiThread(new HideWaitOverlayTask(this));
                runOnUiThread(new ShowAlertDialogTask(this));
                break;
            case "S_CHANNEL_DELETED":
                // The channel this client had open was deleted by its owner.
                runOnUiThread(new ChannelDeletedFinisher(this));
                break;
            case "S_LEAVE_CHANNEL_OK":
                runOnUiThread(new LeaveChannelFinisher(this));
                break;
            case "S_OFF_CHANNEL_OK":
                runOnUiThread(new OffChannelFinisher(this));
                break;
            case "S_ERROR":
                runOnUiThread(new HideWaitOverlayTask(this));
                if (item(packet, 0).matches("S_(M_)?(SEND_MSG|DOWNLOAD_IMG)")) onChatCommand(packet);
                break;
            case "S_FATAL":
                // The server ends this client: after the given seconds (txt59), or at once with its text.
                final String fatalText = item(packet, 0);
                int fatalDelay = parseIntOr(item(packet, 1), 0);
                if (fatalDelay > 0) {
                    new ExitDialogTrigger(this, fatalDelay * 1000L).start();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showExitDialog(commandSender, getString(R.string.txt59), fatalText);
                        }
                    });
                }
                break;
            case "ECHO":
                // channelId, listeners, speakerId, server time: the listener count goes to the UI
                new PostOnUiRunnable(this, parseIntOr(item(packet, 1), 0)).run();
                break;
            case "S_OPEN_CHANNEL_OK":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onChannelOpened(packet);
                    }
                });
                break;
            case "S_OPEN_CHANNEL_ERROR":
                runOnUiThread(new HideChannelWaitTask(this));
                runOnUiThread(new ShowAlertDialogTask(this));
                break;
            case "S_USERS":
            case "S_MODERATORS":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (packet.text.equals("S_USERS")) showChannelUsers(packet);
                        else showModerators(packet);
                    }
                });
                break;
            case "S_AVATAR":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        avatarUrlsById.put(parseIntOr(item(packet, 0), 0), item(packet, 1));
                        new UserAvatarUpdater(MainActivity.this, 0).start();
                    }
                });
                break;
            case "S_SPEAK_START":
                final int speakerId = parseIntOr(item(packet, 1), 0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userNamesById.put(speakerId, item(packet, 2));
                        new ChannelStopAndOpenTask(MainActivity.this, parseIntOr(item(packet, 0), 0), speakerId).run();
                    }
                });
                break;
            case "S_SPEAK_STOP":
                runOnUiThread(new ConnectIndicatorResetTask(this));
                runOnUiThread(new UpdateStateOffRunnable(this));
                break;
            case "S_VOICE":
                // Posted like the speaker's start and stop, so each frame lands in the file they open.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeVoiceFrame(packet.data);
                    }
                });
                break;
            case "S_SPEAK_MUTED":
                runOnUiThread(new ChatAlertRunner(this, parseIntOr(item(packet, 1), 0), item(packet, 2)));
                break;
            case "S_BLOCK_IN_CHANNEL":
            case "S_BLOCK_BL":
            case "S_OPEN_CHANNEL_BLOCKED":
                // seconds 0 is a block lifted or over; the server has already put the user out
                if (!item(packet, 1).equals("0")) {
                    runOnUiThread(new HideChannelWaitTask(this));
                    runOnUiThread(new OpenChannelNotifier(this, parseIntOr(item(packet, 0), 0)));
                }
                break;
            case "S_BLOCK_MIC":
                int seconds = parseIntOr(item(packet, 1), 0);
                runOnUiThread(seconds == 0 ? new ChatMessageNotifier(this) : new ChatNotifier(this, seconds, item(packet, 2)));
                break;
            case "S_BLOCK_ERROR":
                runOnUiThread(new ShowAlertDialogTask(this));
                break;
            case "S_BLOCK_LOG":
                runOnUiThread(packet.items == null ? new EmptyListMessage(this) : new BlockLogTableUpdater(this, packet));
                break;
            default:
                break;
        }
    }

    /** The channels this user owns, each a ChannelRowRunnable row, or the none-yet row. */
    public void showOwnChannels() {
        new ClearSettingsLayoutTask(this).run();
        boolean any = false;
        for (String[] ch : myChannels) {
            if (ch.length > 2 && parseIntOr(ch[2], -1) == userId) {
                new ChannelRowRunnable(this, ch).run();
                any = true;
            }
        }
        if (!any) new AddSettingsRowRunnable(this).run();
    }

    public int getVolumePercent() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max <= 0 ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
    }

    // ---- open channel

    public void openChannel(int id) {
        showPage(R.layout.page_open_channel, 16);
        channelId = id;
        contactRows.clear();
        moderatorList.clear();
        imageViewsById.clear();
        FrameLayout wait = (FrameLayout) findViewById(R.id.fl_page_open_channel_wait);
        if (wait != null) wait.setVisibility(View.VISIBLE);
        if (lastOpenChannel == id) {
            newMessageCount = 0;
            prefs.putKeyValue("count_new_messages", "0");
        }
        final SeekBar volume = (SeekBar) findViewById(R.id.sb_page_open_channel_volume);
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress * max / 100, 0);
                new VolumeDisplayUpdater(MainActivity.this).run();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        new VolumeDisplayUpdater(this).run();
        waveformView = (WaveformView) findViewById(R.id.wv_page_open_channel_waveform);
        soundVisualizerView = (WaveformView) findViewById(R.id.wv_page_open_channel_visualizer);
        bindOpenChannelButtons();
        findViewById(R.id.btn_page_open_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText text = (EditText) findViewById(R.id.editText_page_open_chat_message);
                String message = text.getText().toString().trim();
                if (message.length() == 0) return;
                ArrayList<String> args = new ArrayList<>();
                args.add(String.valueOf(userId));
                args.add(String.valueOf(channelId));
                args.add(message);
                args.add(authToken);
                args.add(certSha1);
                args.add(deviceId);
                sendCommand(PacketCodec.encodePacket("S_SEND_MSG", args, null, JniApi.dfp2()), null, null);
                addTextChatMessage(message, nickname, channelId, false, true, System.currentTimeMillis());
                text.setText("");
            }
        });
        showChatHistory();
        bindChatViews();
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(id));
        args.add(String.valueOf(userId));
        args.add(authToken);
        args.add(certSha1);
        args.add(deviceId);
        // Queued behind a ping still waiting with the old channel id, which would take the user out again
        commandSender.enqueue("S_OPEN_CHANNEL", args, null, SocketClient.defaultPriority);
        updateMuteIcon(this);
        bindTalkButton();
    }

    // ---- talk state: holding the mic makes this user the active user of the open channel

    /** Hands Service the status views and what ends the talk; hints on the first visit. */
    public void bindTalkButton() {
        ImageView mic = (ImageView) findViewById(R.id.imageView_mic);
        TextView status = (TextView) findViewById(R.id.textView_page_open_chat_txt_indicator_connect_efir);
        if (Service.instance != null) {
            Service.instance.setStatusViews(mic, status, new Runnable() {
                @Override
                public void run() {
                    releaseTalk();
                }
            });
        }
        mic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) startTalk();
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) releaseTalk();
                return true;
            }
        });
        int visits = parseIntOr(prefs.getKeyValue("count_channel_visits", "0"), 0);
        if (visits < 1) {
            prefs.putKeyValue("count_channel_visits", String.valueOf(visits + 1));
            hintTimer = new HintTimer(this, 1000L);
            hintTimer.start();
        }
    }

    /** Mic pressed: asks for the permissions first; without a connection Service shows the error. */
    public void startTalk() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme))
                    .setTitle(getString(R.string.permissions_title))
                    .setMessage(getString(R.string.permissions_needed))
                    .setPositiveButton(getString(R.string.ok), new RequestPermissionsClickListener(this))
                    .setNeutralButton(getString(R.string.ru_settings), new OpenSettingsListener(this))
                    .setNegativeButton(getString(R.string.cancel), new MicPermissionCancelListener(this))
                    .show();
            return;
        }
        if (!commandSender.isConnected()) {
            if (Service.instance != null) Service.instance.showConnectionLost();
            return;
        }
        isActiveUser = true;
        sendTalkCommand("S_SPEAK_START");
    }

    /** Mic released, or a call or lost focus in Service: the talk ends and the server is told. */
    public void releaseTalk() {
        if (channelId == 0) return;
        boolean wasActive = isActiveUser;
        isActiveUser = false;
        sendTalkCommand("S_SPEAK_STOP");
        ImageView mic = (ImageView) findViewById(R.id.imageView_mic);
        if (mic != null) mic.setImageResource(R.drawable.mic);
        TextView status = (TextView) findViewById(R.id.textView_page_open_chat_txt_indicator_connect_efir);
        if (wasActive && status != null) status.setText("");
    }

    public void sendTalkCommand(String command) {
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(userId));
        args.add(String.valueOf(channelId));
        sendCommand(PacketCodec.encodePacket(command, args, null, JniApi.dfp2()), null, null);
    }

    /** The server's answer to S_SPEAK_START: on air, or refused (busy, or the mic blocked). */
    public void onTalkReply(DecodedPacket packet) {
        Service service = Service.instance;
        if (packet.text.equals("S_SPEAK_OK") && isActiveUser) {
            if (service != null) service.showRecording();
        } else if (packet.text.equals("S_SPEAK_BUSY") || packet.text.equals("S_SPEAK_MUTED")) {
            isActiveUser = false;
            if (service != null) service.showTalkRefused();
        }
    }

    /** Code 6 asks for the mic and phone state; a mic refused for good leaves only the app's settings. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) continue;
            if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    AppUtils.showSettingsDialog(commandSender, getString(R.string.permissions_title), getString(R.string.permissions_refused));
                    return;
                }
                showAppSettingsDialog(R.string.permissions_needed, new MicPermissionSettingsOpener(this), new CancelDialogListener(this));
                return;
            }
            if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                showAppSettingsDialog(R.string.permission_phone_refused, new PhonePermissionSettingsOpener(this), new DismissDialogListener(this));
            }
        }
    }

    public void showAppSettingsDialog(int message, android.content.DialogInterface.OnClickListener open, android.content.DialogInterface.OnClickListener close) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme))
                .setMessage(getString(message))
                .setPositiveButton(getString(R.string.ru_settings), open)
                .setNegativeButton(getString(R.string.cancel), close)
                .show();
    }

    /** S_OPEN_CHANNEL_OK: channelId, name, ownerId, myRole, speakerId, speakerNick, micBlockSecondsLeft. */
    public void onChannelOpened(DecodedPacket packet) {
        if (currentPage != 16 || parseIntOr(item(packet, 0), 0) != channelId) return;
        ((TextView) findViewById(R.id.tv_page_open_channel_name)).setText(item(packet, 1));
        // The own right to moderate this channel: an admin's, else the channel role
        accessLevel = isAdmin ? 2 : parseIntOr(item(packet, 3), 0);
        new HideOpenChannelWaitTask(this).run();
        new ShowUserListButtonRunnable(this).run();
        int speaker = parseIntOr(item(packet, 4), 0);
        if (speaker != 0) {
            userNamesById.put(speaker, item(packet, 5));
            new ChannelOpenTask(this, speaker).run();
        }
    }

    /** S_USERS: channelId, then userId||nick||role||canModerate||canManageBlackList||volume||iconState||micBlocked||blackListed. */
    public void showChannelUsers(DecodedPacket packet) {
        LinearLayout list = (LinearLayout) findViewById(R.id.ll_page_open_channel_list_users);
        if (list == null || parseIntOr(item(packet, 0), 0) != channelId) return;
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 1; i < packet.items.size(); i++) {
            String[] u = new String(packet.items.get(i)).split("\\|\\|");
            int id = parseIntOr(u[0], 0);
            ids.add(id);
            userNamesById.put(id, u[1]);
            ContactRowHolder holder = null;
            for (ContactRowHolder h : contactRows) if (h.userId == id) holder = h;
            // A user this user ignores shows at volume 0
            new UserRowTask(this, holder, parseIntOr(u[2], 0), id == userId, u[1], id, u[3].equals("1"), u[4].equals("1"),
                    parseIntOr(u[6], 0), mutedUserIds.contains(id) ? 0 : parseIntOr(u[5], -1), 0, parseIntOr(u[7], 0), parseIntOr(u[8], 0), list).run();
        }
        for (ContactRowHolder h : new ArrayList<>(contactRows)) {
            if (ids.contains(h.userId)) continue;
            new RemoveLayoutAndRowRunnable(this, h.rowLayout, h.row).run();
            contactRows.remove(h);
        }
        new UpdateListenCountRunnable(this, ids.size()).run();
    }

    /** S_MODERATORS: channelId, then userId||nick||role||sinceMillis||online, the owner first. */
    public void showModerators(DecodedPacket packet) {
        LinearLayout list = (LinearLayout) findViewById(R.id.ll_page_open_channel_moderators);
        if (list == null || parseIntOr(item(packet, 0), 0) != channelId) return;
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 1; i < packet.items.size(); i++) {
            String[] m = new String(packet.items.get(i)).split("\\|\\|");
            int id = parseIntOr(m[0], 0);
            int role = parseIntOr(m[2], 0);
            long since = Long.parseLong(m[3]);
            ids.add(id);
            ModeratorRowViews holder = null;
            for (ModeratorRowViews h : moderatorList) if (h.userId == id) holder = h;
            // Only a higher right acts on a moderator; the owner is kept from the moderators' menu
            boolean outranks = accessLevel > role;
            new app.ui.ChannelRowBuilder(this, holder, m[1], id, outranks, role == 2, outranks, since == 0 ? System.currentTimeMillis() : since,
                    0, mutedUserIds.contains(id) ? 1 : 0, blackListIds.contains(id) ? 1 : 0, list).run();
        }
        for (ModeratorRowViews h : new ArrayList<>(moderatorList)) {
            if (ids.contains(h.userId)) continue;
            new RemoveViewsRunnable(this, h.row, h.rowLayout).run();
            moderatorList.remove(h);
        }
    }

    /** The open channel's buttons: leave, chat, mute, speaker, export, the user menu and the mute panel. */
    public void bindOpenChannelButtons() {
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOpenChannelClick(v.getId());
            }
        };
        int[] ids = {R.id.btn_page_open_channel_leave, R.id.btn_page_open_channel_chat_toggle, R.id.btn_page_open_chat_open_user_list,
                R.id.imageView_page_open_channel_indicator, R.id.textView_current_speak_nick, R.id.btn_page_open_channel_export,
                R.id.btn_page_open_channel_user_menu_1, R.id.btn_page_open_channel_user_menu_2, R.id.btn_page_open_channel_user_menu_3,
                R.id.btn_page_open_channel_user_menu_4, R.id.btn_page_open_channel_user_menu_6, R.id.btn_page_open_channel_user_menu_7,
                R.id.btn_page_open_channel_user_menu_10, R.id.btn_page_open_channel_user_menu_close,
                R.id.btn_page_open_channel_block_mute_cancel, R.id.btn_page_open_channel_block_mute_ok};
        for (int id : ids) findViewById(id).setOnClickListener(clicks);
    }

    public void onOpenChannelClick(int id) {
        View chat = findViewById(R.id.fl_page_open_channel_chat);
        View mutePanel = findViewById(R.id.fl_page_open_channel_block_mute);
        if (id == R.id.btn_page_open_channel_leave) {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme))
                    .setTitle(getString(R.string.leave_channel_title) + " '" + text(R.id.tv_page_open_channel_name) + "'?")
                    .setPositiveButton(getString(R.string.ru_yes), new ChannelOffClickListener(this, channelId))
                    .setNeutralButton(getString(R.string.report_channel), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            new SendCommandTask(MainActivity.this).run();
                        }
                    })
                    .setNegativeButton(getString(R.string.ru_no), new CancelDialogListener(this))
                    .show();
        } else if (id == R.id.btn_page_open_channel_chat_toggle) {
            chat.setVisibility(chat.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        } else if (id == R.id.btn_page_open_chat_open_user_list) {
            chat.setVisibility(View.GONE);
        } else if (id == R.id.imageView_page_open_channel_indicator) {
            isMuted = !isMuted;
            updateMuteIcon(this);
        } else if (id == R.id.textView_current_speak_nick) {
            // A moderator may block whoever is speaking (S_BLOCK_5_2)
            if (!mayModerate(this) || text(R.id.textView_current_speak_nick).length() == 0) return;
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme))
                    .setTitle(getString(R.string.txt63))
                    .setPositiveButton(getString(R.string.ru_yes), new BlockSpeakerListener(this, channelId))
                    .setNegativeButton(getString(R.string.ru_no), new DismissDialogListener(this))
                    .show();
        } else if (id == R.id.btn_page_open_channel_export) {
            exportRecordings();
        } else if (id == R.id.btn_page_open_channel_block_mute_ok) {
            // A timed mute lasts 5 minutes, otherwise the microphone stays blocked
            ArrayList<String> args = new ArrayList<>(Arrays.asList(String.valueOf(userId), String.valueOf(channelId), String.valueOf(blockTargetId),
                    "BLOCK_MIC_IN_CHANNEL", ((CompoundButton) findViewById(R.id.checkBox_setting_user_block_time_mute)).isChecked() ? "5MIN" : "ALLTIME",
                    certSha1, authToken, deviceId));
            sendCommand(PacketCodec.encodePacket("S_BLOCK_USER", args, null, JniApi.dfp2()), null, null);
            mutePanel.setVisibility(View.GONE);
        } else if (id == R.id.btn_page_open_channel_block_mute_cancel) {
            mutePanel.setVisibility(View.GONE);
        } else {
            // the user menu, on selectedUserId
            findViewById(R.id.fl_page_open_channel_user_menu).setVisibility(View.GONE);
            if (id == R.id.btn_page_open_channel_user_menu_2) showBlockUserDialog(selectedUserId);
            else if (id == R.id.btn_page_open_channel_user_menu_7) showBlockDialog(this, selectedUserId);
            else if (id == R.id.btn_page_open_channel_user_menu_4) toggleBlackListed(selectedUserId);
            else if (id == R.id.btn_page_open_channel_user_menu_6) showAddModeratorDialog(selectedUserId);
            else if (id == R.id.btn_page_open_channel_user_menu_1 || id == R.id.btn_page_open_channel_user_menu_10) toggleMutedUser(selectedUserId);
            else if (id == R.id.btn_page_open_channel_user_menu_3) {
                blockTargetId = selectedUserId;
                ((TextView) findViewById(R.id.textView_page_open_channel_block_user_name_mute)).setText(userNamesById.get(selectedUserId));
                mutePanel.setVisibility(View.VISIBLE);
            }
        }
    }

    public String text(int id) {
        return ((TextView) findViewById(id)).getText().toString();
    }

    /** Asks FileDialog where the open channel's recordings go as one WAV; below Android 10 storage needs the permission. */
    public void exportRecordings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme))
                    .setTitle(getString(R.string.storage_permission))
                    .setPositiveButton(getString(R.string.ru_yes), new StoragePermissionListener(this))
                    .setNegativeButton(getString(R.string.ru_no), new CancelDialogListener(this))
                    .show();
            return;
        }
        File start = getExternalFilesDir(null);
        Intent intent = new Intent(this, FileDialog.class);
        intent.putExtra("START_PATH", (start != null ? start : getFilesDir()).getPath());
        intent.putExtra("SELECTION_MODE", FileDialog.DEFAULT_MODE);
        intent.putExtra("CAN_SELECT_DIR", false);
        intent.putExtra("FORMAT_FILTER", new String[]{".wav"});
        exportLauncher.launch(intent);
    }

    /** FileDialog's RESULT_PATH: WavFileExporter writes there off the UI thread under the wait overlay. */
    public void onExportPathChosen(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK || result.getData() == null) return;
        String path = result.getData().getStringExtra("RESULT_PATH");
        if (!path.toLowerCase().endsWith(".wav")) path += ".wav";
        findViewById(R.id.fl_page_open_channel_wait).setVisibility(View.VISIBLE);
        new Thread(new WavFileExporter(this, channelId, path)).start();
    }

    /** "My blocks" on the main page: the blocks this user received (S_BLOCK_LOG). */
    public void loadBlockLog() {
        ArrayList<String> args = new ArrayList<>(Arrays.asList(String.valueOf(userId), "0", certSha1, authToken, deviceId));
        sendCommand(PacketCodec.encodePacket("S_LOAD_BLOCK_LOG", args, null, JniApi.dfp2()), null, null);
    }

    public void showChatHistory() {
        LinearLayout list = (LinearLayout) findViewById(R.id.ll_page_open_chat_messages);
        if (list == null) return;
        list.removeAllViews();
        ArrayList<String[]> rows = prefs.readMessages(channelId);
        if (rows.isEmpty()) {
            new ShowPlaceholderTextRunnable(this, list).run();
            return;
        }
        for (String[] row : rows) {
            if (row[3].equals("0")) {
                addTextChatRow(row[1], row[0], false, Long.parseLong(row[2]));
                continue;
            }
            // A kept image shows in its row, sized as when it arrived, and in the preview when
            // tapped: its kept bytes, else its url.
            final byte[] data = prefs.readImage(Integer.parseInt(row[4]));
            final String url = row[1];
            Bitmap bitmap = data == null ? null : android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
            ImageView image = addImageChatMessage(bitmap, "", row[0], channelId, false, true, Long.parseLong(row[2])).imageView;
            if (bitmap != null) {
                java.util.List<Integer> size = AppUtils.ratioPair(bitmap.getWidth(), bitmap.getHeight(), screenWidth / 2);
                image.setLayoutParams(new LinearLayout.LayoutParams(size.get(0), size.get(1)));
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data != null) new DecodeImageThread(MainActivity.this, data).start();
                    else new LoadImageThread(MainActivity.this, url).start();
                }
            });
        }
    }

    public void showSpeaker(String text) {
        TextView indicator = (TextView) findViewById(R.id.textView_page_open_chat_txt_indicator_connect_efir);
        if (indicator != null) indicator.setText(text);
        runOnUiThread(new UpdateSpeakerRunnable(this, text));
    }

    /** Ends the speaker state; with fromFocus the talk of this user ends too. */
    public void resetChannelState(boolean fromFocus) {
        if (fromFocus) isActiveUser = false;
        closeRecordFile();
        TextView indicator = (TextView) findViewById(R.id.textView_page_open_chat_txt_indicator_connect_efir);
        if (indicator != null) indicator.setText("");
        if (waveformView != null) waveformView.clear();
        if (soundVisualizerView != null) soundVisualizerView.clear();
        isBusy2 = false;
    }

    public static void updateMuteIcon(MainActivity activity) {
        ImageView indicator = (ImageView) activity.findViewById(R.id.imageView_page_open_channel_indicator);
        if (indicator == null) return;
        indicator.setImageResource(activity.volumeIcon(activity.isMuted));
    }

    /** The volume icon of the theme: silent when muted, full otherwise. */
    public int volumeIcon(boolean muted) {
        if (muted) return settings.theme == 0 ? R.drawable.volume_sound_0 : R.drawable.volume_sound_white_0;
        return settings.theme == 0 ? R.drawable.volume_sound_3 : R.drawable.volume_sound_white_3;
    }

    public static void showUserMenu(MainActivity activity) {
        FrameLayout menu = (FrameLayout) activity.findViewById(R.id.fl_page_open_channel_user_menu);
        if (menu != null) menu.setVisibility(View.VISIBLE);
    }

    public static void showBlockDialog(final MainActivity activity, int targetId) {
        activity.blockTargetId = targetId;
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme))
                .setTitle(activity.getString(R.string.txt63))
                .setPositiveButton(activity.getString(R.string.ru_yes), new BlockUserConfirmListener(activity))
                .setNegativeButton(activity.getString(R.string.ru_no), new DismissDialogListener(activity))
                .show();
    }

    public void showAddModeratorDialog(final int targetId) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme))
                .setTitle(getString(R.string.txt65))
                .setPositiveButton(getString(R.string.ru_yes), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        sendUserCommand("S_ADD_MODERATOR", targetId);
                    }
                })
                .setNegativeButton(getString(R.string.ru_no), new NoOpDialogListener(this))
                .show();
    }

    /** A command about another user of the open channel: user, channel, target, token, device. */
    public void sendUserCommand(String command, int targetId) {
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(userId));
        args.add(String.valueOf(channelId));
        args.add(String.valueOf(targetId));
        args.add(authToken);
        args.add(deviceId);
        sendCommand(PacketCodec.encodePacket(command, args, null, JniApi.dfp2()), null, null);
    }

    public void showBlockUserDialog(Integer targetId) {
        blockTargetId = targetId;
        TextView name = (TextView) findViewById(R.id.textView_page_open_channel_block_user_name_mute);
        if (name != null) name.setText(userNamesById.containsKey(targetId) ? userNamesById.get(targetId) : String.valueOf(targetId));
        showBlockDialog(this, targetId);
    }

    public void toggleMutedUser(Integer targetId) {
        if (mutedUserIds.contains(targetId)) mutedUserIds.remove(targetId);
        else mutedUserIds.add(targetId);
        refreshMuteIcon(targetId);
    }

    public void toggleBlackListed(Integer targetId) {
        if (blackListIds.contains(targetId)) blackListIds.remove(targetId);
        else blackListIds.add(targetId);
        sendUserCommand("S_BLACK_LIST", targetId);
    }

    /** Refreshes the mute icon of one user's row in place. */
    public void refreshMuteIcon(int targetId) {
        for (ContactRowHolder holder : contactRows) {
            if (holder.userId == targetId && holder.muteIcon != null) holder.muteIcon.setImageResource(volumeIcon(mutedUserIds.contains(targetId)));
        }
    }

    public static boolean containsUser(MainActivity activity, int targetId) {
        for (ContactRowHolder holder : activity.contactRows) {
            if (holder.userId == targetId) return true;
        }
        return false;
    }

    public void onMenuSelectionChanged() {
        if (currentPage == 2) fillMainChannels();
    }

    // ---- chat

    public static void addCounter(MainActivity activity, int count) {
        // The count belongs to lastOpenChannel: another channel's count starts over.
        if (activity.lastOpenChannel != activity.channelId) activity.newMessageCount = 0;
        activity.newMessageCount += count;
    }

    /** The unread count on the chat toggle ("Chat (2)"), and the activity indicator while there is one. */
    public void updateChatIndicator() {
        Button toggle = (Button) findViewById(R.id.btn_page_open_channel_chat_toggle);
        ImageView indicator = (ImageView) findViewById(R.id.imageView_page_open_channel_indicator);
        if (indicator != null && newMessageCount > 0) indicator.setImageResource(R.drawable.speak);
        if (toggle != null) toggle.setText(getString(R.string.chat) + (newMessageCount > 0 ? " (" + newMessageCount + ")" : ""));
    }

    public void updateUnreadBadges() {
        for (int i = 0; i < unreadBadges.size() && i < myChannels.size(); i++) {
            int count = Integer.parseInt(myChannels.get(i)[0]) == lastOpenChannel ? newMessageCount : 0;
            new BadgeCountUpdater(this, count, i).run();
        }
    }

    /**
     * One chat line in the open chat list: the sender (a tap tags them), then the text (a long
     * press copies it). Another user's line also puts their tag in the chat buttons strip.
     */
    public ChatRow addTextChatRow(String message, String sender, boolean incoming, long time) {
        LinearLayout list = (LinearLayout) findViewById(R.id.ll_page_open_chat_messages);
        if (list == null) return null;
        if (list.getChildCount() == 1 && list.getChildAt(0).getTag() == null && rowCount(list) == 0) list.removeAllViews();
        ChatRow row = new ChatRow();
        row.layout = new LinearLayout(this);
        row.layout.setOrientation(LinearLayout.VERTICAL);
        row.layout.setTag(time);
        TextView name = new TextView(this);
        name.setText(sender + ":");
        name.setTypeface(appTypeface, Typeface.BOLD);
        name.setTextColor(settings.theme == 0 ? Color.BLACK : Color.WHITE);
        if (incoming) {
            name.setTag("@" + sender + " ");
            name.setOnClickListener(new SimpleAppendTagClickListener(this));
            addTagButton(sender);
        }
        row.layout.addView(name);
        TextView text = new TextView(this);
        text.setText(message);
        text.setTypeface(appTypeface);
        text.setTextColor(settings.theme == 0 ? Color.BLACK : Color.WHITE);
        text.setTag(message);
        text.setOnLongClickListener(new TagLongClickListener(this));
        row.layout.addView(text);
        row.textView = text;
        list.addView(row.layout);
        rowViewsById.put(time, row.layout);
        if (incoming) {
            // A new incoming line is highlighted for a moment.
            row.layout.setBackgroundColor(Color.parseColor(settings.theme == 0 ? "#EEEEEE" : "#444444"));
            row.layout.postDelayed(new ClearBackgroundRunnable(this, time), 2000L);
        }
        ScrollView scroll = (ScrollView) findViewById(R.id.scrollView_page_open_channel_chat);
        if (autoScrollEnabled && scroll != null) scroll.post(new ScrollToNewRowRunnable(this, scroll));
        return row;
    }

    private static int rowCount(LinearLayout list) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).getTag() != null) n++;
        return n;
    }

    public ChatRow addTextChatMessage(String message, String sender, int chatChannelId, boolean incoming, boolean store, long time) {
        if (store) prefs.insertMessage(userId, chatChannelId, incoming ? 1 : 0, 0, sender + "\u0001" + message, null);
        if (chatChannelId != channelId) return null;
        return addTextChatRow(message, sender, incoming, time);
    }

    public static void appendChatMessage(MainActivity activity, String sender, String message, boolean incoming, long time) {
        // A notice, not a user's line: no tag for it.
        activity.addTextChatRow(message, sender, false, time);
    }

    public ChatRow addChannelImageMessage(Bitmap bitmap, String chatId, String senderId, boolean incoming, long time) {
        return addImageChatMessage(bitmap, chatId, senderId, channelId, incoming, true, time);
    }

    public ChatRow addImageChatMessage(Bitmap bitmap, String chatId, String senderId, int chatChannelId, boolean incoming, boolean show, long time) {
        if (chatChannelId != channelId) return null;
        String name = userNamesById.get(parseIntOr(senderId, 0));
        ChatRow row = addTextChatRow("", name == null ? senderId : name, incoming, time);
        if (row == null) return null;
        ImageView image = new ImageView(this);
        image.setImageResource(R.drawable.speak);
        if (bitmap != null) image.setImageBitmap(bitmap);
        image.setOnClickListener(new ImagePreviewClickListener(this));
        row.layout.addView(image);
        row.imageView = image;
        return row;
    }

    public static int parseIntOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static void showChatPreview(MainActivity activity, Bitmap bitmap) {
        FrameLayout frame = (FrameLayout) activity.findViewById(R.id.fl_page_open_channel_chat_list_img_preview);
        if (frame == null) return;
        ((ImageView) activity.findViewById(R.id.imageView_fl_page_open_channel_chat_list_img_preview)).setImageBitmap(bitmap);
        frame.setVisibility(View.VISIBLE);
    }

    /** The chat's server packets, on the reader thread. */
    public void onChatCommand(final DecodedPacket packet) {
        final int chId = parseIntOr(item(packet, 0), 0);
        switch (packet.text) {
            case "S_MSG":
                // channelId, senderId, senderNick, text, timeMillis
                prefs.insertMessage(userId, chId, 1, 0, item(packet, 2) + "\u0001" + item(packet, 3), null);
                runOnUiThread(new NewMessageNotifier(this, item(packet, 3), item(packet, 2), chId));
                break;
            case "S_M_MSG":
                runOnUiThread(new NewChannelMessageNotifier(this, item(packet, 3), item(packet, 2), chId));
                break;
            case "S_IMG":
            case "S_M_IMG":
                // channelId, senderId, senderNick, width, height, url, chatId: a row that asks for its bitmap
                prefs.insertMessage(userId, chId, 1, 1, item(packet, 2) + "\u0001" + item(packet, 5), packet.data);
                final Runnable notice = packet.text.equals("S_IMG")
                        ? new SendImageRunnable(this, item(packet, 6), item(packet, 1), parseIntOr(item(packet, 3), 0), parseIntOr(item(packet, 4), 0), item(packet, 5))
                        : new SendMediaRunnable(this, item(packet, 6), item(packet, 1), parseIntOr(item(packet, 3), 0), parseIntOr(item(packet, 4), 0), item(packet, 5));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userNamesById.put(parseIntOr(item(packet, 1), 0), item(packet, 2));
                        notice.run();
                    }
                });
                break;
            case "S_IMG_OK":
            case "S_M_IMG_OK":
                runOnUiThread(new HideUploadIndicatorRunnable(this));
                break;
            case "S_DOWNLOAD_IMG":
            case "S_M_DOWNLOAD_IMG":
                // The bitmap asked for by the oldest waiting image view.
                final Long key;
                synchronized (pendingImageIds) {
                    key = pendingImageIds.poll();
                }
                Bitmap bitmap = packet.data == null ? null : android.graphics.BitmapFactory.decodeByteArray(packet.data, 0, packet.data.length);
                if (key == null || bitmap == null) return;
                final Runnable fill = packet.text.equals("S_DOWNLOAD_IMG") ? new NewMessageRunnable(this, key, bitmap) : new ChatImageUpdater(this, key, bitmap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view is gone when the channel was opened again meanwhile.
                        if (imageViewsById.containsKey(key)) fill.run();
                    }
                });
                break;
            case "S_ERROR":
                // A refused chat command or upload.
                runOnUiThread(new HideUploadIndicatorRunnable(this));
                runOnUiThread(new ShowToastRunnable(this));
                break;
        }
    }

    /** The chat panel's toggle, image button and preview close, on the channel page. */
    public void bindChatViews() {
        findViewById(R.id.btn_page_open_channel_chat_toggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChat();
            }
        });
        findViewById(R.id.btn_page_open_chat_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultRegistry.register("pick_image", new ActivityResultContracts.GetContent(), new ActivityResultCallback<android.net.Uri>() {
                    @Override
                    public void onActivityResult(android.net.Uri uri) {
                        sendChatImage(uri);
                    }
                }).launch("image/*");
            }
        });
        findViewById(R.id.btn_page_open_channel_img_preview_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.fl_page_open_channel_chat_list_img_preview).setVisibility(View.GONE);
            }
        });
    }

    /** Opens or closes the chat panel; while it is closed new messages count as unread. */
    public void toggleChat() {
        FrameLayout chat = (FrameLayout) findViewById(R.id.fl_page_open_channel_chat);
        if (chat.getVisibility() == View.VISIBLE) {
            hideKeyboard();
            chat.setVisibility(View.GONE);
            return;
        }
        chat.setVisibility(View.VISIBLE);
        newMessageCount = 0;
        prefs.putKeyValue("count_new_messages", "0");
        updateChatIndicator();
        updateMuteIcon(this);
        ScrollView scroll = (ScrollView) findViewById(R.id.scrollView_page_open_channel_chat);
        scroll.post(new ScrollToBottomRunnable(this, scroll));
    }

    /** One tag button per user who wrote, in the chat buttons strip; a tap appends "@nick " to the message. */
    public void addTagButton(String sender) {
        LinearLayout strip = (LinearLayout) findViewById(R.id.ll_page_chat_btns);
        if (strip == null || strip.findViewWithTag("@" + sender + " ") != null) return;
        Button tag = new Button(this);
        tag.setText("@" + sender);
        tag.setTag("@" + sender + " ");
        tag.setOnClickListener(new AppendTagClickListener(this));
        strip.addView(tag);
        new ShowChatButtonsRunnable(this).run();
    }

    /** A chosen image, scaled, goes into the chat and up to the server (S_DOWNLOAD_IMG with its bytes). */
    public void sendChatImage(android.net.Uri uri) {
        if (uri == null) return;
        File file = new File(getCacheDir(), "chat_image");
        try (java.io.InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Bitmap bitmap = AppUtils.loadScaledBitmap(800, 800, file.getAbsolutePath());
        if (bitmap == null) return;
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bytes);
        long time = System.currentTimeMillis();
        userNamesById.put(userId, nickname);
        addChannelImageMessage(bitmap, String.valueOf(time), String.valueOf(userId), false, time);
        prefs.insertMessage(userId, channelId, 0, 1, nickname + "\u0001", bytes.toByteArray());
        findViewById(R.id.fl_page_chat_indicator_upload_img).setVisibility(View.VISIBLE);
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(bitmap.getWidth()));
        args.add(String.valueOf(bitmap.getHeight()));
        args.add(String.valueOf(time));
        args.add("");
        args.add(authToken);
        args.add(certSha1);
        args.add(String.valueOf(userId));
        sendCommand(PacketCodec.encodePacket("S_DOWNLOAD_IMG", args, bytes.toByteArray(), JniApi.dfp2()), null, null);
    }

    public void copyTextToClipboard(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) hideKeyboard(this, focus);
    }

    public static void hideKeyboard(Context context, View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // ---- recordings: one file per speaker's talk, in the app's folder under the channel

    public static File channelFolder(MainActivity activity, int id) {
        return new File(activity.getFilesDir(), "rec/" + id);
    }

    public void openRecordFile(int chId, int speakerId) {
        closeRecordFile();
        File folder = channelFolder(this, chId);
        folder.mkdirs();
        File file = new File(folder, System.currentTimeMillis() + "_" + speakerId + ".rec");
        try {
            recording.outputStream = new FileOutputStream(file);
            recording.filePath = file.getAbsolutePath();
            recording.startMillis = System.currentTimeMillis();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Appends one voice frame (its 10-byte header, then Opus) as a 4-byte length and the frame. */
    public void writeVoiceFrame(byte[] frame) {
        if (recording.outputStream == null || frame == null || frame.length <= 10) return;
        try {
            int len = frame.length;
            recording.outputStream.write(new byte[]{(byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len});
            recording.outputStream.write(frame, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeRecordFile() {
        if (recording.outputStream == null) return;
        try {
            recording.outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        recording.outputStream = null;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<RecordingFile> listRecordings(int chId) {
        ArrayList<RecordingFile> result = new ArrayList<>();
        File[] files = channelFolder(this, chId).listFiles();
        if (files == null) return result;
        Arrays.sort(files, new FileModifiedComparator(this));
        for (File f : files) {
            RecordingFile state = new RecordingFile();
            state.filePath = f.getAbsolutePath();
            state.byteCount = f.length();
            result.add(state);
        }
        return result;
    }

    public static void deleteChannelFiles(MainActivity activity, int chId) {
        File[] files = channelFolder(activity, chId).listFiles();
        if (files == null) return;
        for (File f : files) f.delete();
    }

    // ---- static accessors the row builders read

    /** The screen density, by which the row builders scale their dp sizes. */
    public static float getDensity(MainActivity activity) {
        return activity.density;
    }

    /** The own user id: a row of this user gets no actions on itself. */
    public static int getOwnUserId(MainActivity activity) {
        return activity.userId;
    }

    /** Whether this user may moderate the open channel (owner, moderator or admin). */
    public static boolean mayModerate(MainActivity activity) {
        return activity.accessLevel > 0;
    }

    public static Typeface getTypeface(MainActivity activity) {
        return activity.typeface;
    }

    public static ArrayList<ContactRowHolder> getContactRows(MainActivity activity) {
        return activity.contactRows;
    }

    /** The ids of the channel's moderators. */
    public static ArrayList<Integer> getModeratorIds(MainActivity activity) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (ModeratorRowViews views : activity.moderatorList) ids.add(views.userId);
        return ids;
    }

    // ---- holders

    public static class AccountInfo {
        public String login = "";
        public String displayName = "";
    }

    /** One moderator row's views. */
    public class ModeratorRowViews {
        public int userId;
        public LinearLayout rowLayout;
        public TableRow row;
        public TextView label;
        public ImageView settingsIcon;
        public ImageView muteUserIcon;
        public ImageView blackListIcon;
        public ImageView addIcon;
        public ImageView blockIcon;
    }

    /** One user row's views, refreshed in place when the user changes. */
    public class ContactRowHolder {
        public int userId;
        public LinearLayout rowLayout;
        public TableRow row;
        public TextView label;
        public ImageView statusIcon;
        public ImageView settingsIcon;
        public ImageView muteUserIcon;
        public ImageView blackListIcon;
        public ImageView muteIcon;
        public ImageView moderatorIcon;
        public ImageView blockIcon;
        public ImageView iconLeft;
        public ImageView iconCenter;
        public ImageView geoIcon;
    }

    /** One chat line: its layout, text and image. */
    public class ChatRow {
        public LinearLayout layout;
        public TextView textView;
        public ImageView imageView;
    }

    /** A recording file and its size. */
    public class RecordingFile {
        public String filePath = "";
        public long byteCount;
    }

    /** A per-channel counter. */
    public class ChannelCount {
        public int channelId;
        public int count;
    }
}

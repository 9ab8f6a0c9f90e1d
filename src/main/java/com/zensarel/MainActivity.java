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
import android.view.View;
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
import app.ui.AudioFocusListener;
import app.ui.ChannelListBuilder;
import app.ui.CheckInputRunnable;
import app.ui.ConnectionTask;
import app.ui.DecodedPacket;
import app.ui.FileModifiedComparator;
import app.ui.GoogleSignInResultCallback;
import app.ui.HideWaitViewsRunnable;
import app.ui.MessageDb;
import app.ui.NicknameSubmitClickListener;
import app.ui.PacketCodec;
import app.ui.PhoneStateReceiver;
import app.ui.SearchWaitHider;
import app.ui.SocketClient;

/**
 * The one screen of the app. Pages are layouts switched with setContentView, so a view looked up
 * by id may be absent from the page shown. Server packets arrive in onCommand.
 */
public class MainActivity extends Activity {

    public static volatile boolean isActive = false;
    public static String appVersion = "";
    /** Store id of this app, for the store page the version refusal offers. */
    public static String appKey = "com.zensarel";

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
    public String lastError = "";
    public int userId = 0;
    public int channelId = 0;
    public int currentPage = 0;
    public int lastOpenChannel = 0;
    public int newMessageCount = 0;
    public int retryCount2 = 0;
    public int lastVisible = 0;
    public int channelLastVisible = 0;
    public int themeIndex = 0;
    public int menuStyle = 0;
    public int selectedMenuIndex = -1;
    public int iconState = 0;
    public int connectionState = 0;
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
    public boolean isAdmin2 = false;
    public boolean isActiveUser = false;
    public boolean isAdmin = false;
    public boolean flagV0 = true;
    public boolean userMenuEnabled = true;
    public boolean isPlaying = false;
    public boolean isSending = false;
    public boolean isBusy2 = false;
    public boolean invertColors = false;
    /** Set when the login info of a new sign-in went out, rather than the stored cmd_2 login. */
    public boolean freshSignIn = false;
    public Typeface typeface;
    public Typeface appTypeface;
    public AudioManager audioManager;
    public Thread timerThread;
    public WaveformView waveformView;
    public WaveformView soundVisualizerView;
    public ArrayList<byte[]> pendingChunks;
    public ArrayList<View> channelViews = new ArrayList<>();
    public ArrayList<ChannelRowViews> moderatorList = new ArrayList<>();
    public ArrayList<ContactRowHolder> contactRows = new ArrayList<>();
    public ArrayList<ChatRow> menuItems = new ArrayList<>();
    public ArrayList<Integer> selectedIds = new ArrayList<>();
    public ArrayList<Integer> blackListIds = new ArrayList<>();
    public ArrayList<Range> channelFlags = new ArrayList<>();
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
        audioManager.abandonAudioFocus(audioFocusListener);
        super.onDestroy();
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
        version.setText(new StringBuilder().append(getString(R.string.ru_version)).append(": ").append(appVersion).toString());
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
        if (alertText.length() > 0) new app.ui.ServerAlertUpdater(this).run();
        loadBlockLog();
    }

    /** The user's channels, each row opening the channel, with its unread badge in channelViews. */
    public void fillMainChannels() {
        LinearLayout list = (LinearLayout) findViewById(R.id.ll_page_main_list_channels);
        if (list == null) return;
        list.removeAllViews();
        channelViews.clear();
        for (final String[] ch : myChannels) {
            LinearLayout row = new LinearLayout(this);
            row.setBackgroundResource(R.drawable.style_select_menu);
            TextView name = new TextView(this);
            name.setText(ch[1]);
            name.setTypeface(appTypeface);
            name.setTextSize(18.0f);
            name.setTextColor(settings.theme == 0 ? Color.BLACK : Color.WHITE);
            name.setPadding((int) (8 * density), (int) (10 * density), (int) (8 * density), (int) (10 * density));
            row.addView(name, new LinearLayout.LayoutParams(0, -2, 1.0f));
            TextView badge = new TextView(this);
            badge.setTextColor(Color.parseColor("#d01010"));
            badge.setPadding((int) (8 * density), 0, (int) (8 * density), 0);
            row.addView(badge);
            channelViews.add(badge);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChannel(Integer.parseInt(ch[0]));
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AppTheme))
                            .setTitle(getString(R.string.leave_channel_title) + " '" + ch[1] + "'?")
                            .setPositiveButton(getString(R.string.ru_yes), new app.ui.ConfirmSendListener(MainActivity.this, Integer.parseInt(ch[0])))
                            .setNegativeButton(getString(R.string.ru_no), new app.ui.CancelDialogListener(MainActivity.this))
                            .show();
                    return true;
                }
            });
            list.addView(row);
        }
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
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(userId));
        commandSender.enqueue("LOAD_LIST_CHANNELS", args, null, SocketClient.maxQueue);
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
        signInClient().signOut().addOnCompleteListener(app.tasks.TaskExecutors.MAIN_THREAD, new app.ui.EmptyTaskCompleteListener(this));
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
        // openSocket calls this from the connection thread; the launch belongs on the UI thread.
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
        commandSender.enqueue("S_LOGIN_INFO", args, null, SocketClient.maxQueue);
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
        switch (packet.text) {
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
                runOnUiThread(freshSignIn ? new app.ui.ValidateInputTask(this) : new CheckInputRunnable(this));
                freshSignIn = false;
                break;
            case "S_AUTH_ERROR":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAuthPage();
                        new app.ui.AuthErrorTask(MainActivity.this).run();
                    }
                });
                break;
            case "S_VERSION_OLD":
                runOnUiThread(new app.ui.ExitDialogShower(this));
                break;
            case "S_RESET":
                runOnUiThread(new app.ui.ResetConnectionRunnable(this));
                break;
            case "S_LIST_CHANNELS":
                runOnUiThread(new app.ui.ChannelListShowTask(this, packet));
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
                    }
                });
                break;
            case "S_SERVER_ALERT":
                alertText = item(packet, 0);
                runOnUiThread(new app.ui.ServerAlertUpdater(this));
                break;
            case "S_SET_NICK_NAME_OK":
                prefs.saveNickname(userId, item(packet, 0));
                runOnUiThread(new app.ui.NicknameSaveTask(this));
                break;
            case "S_SET_NICK_NAME_ERROR":
                runOnUiThread(new app.ui.NicknameErrorReset(this));
                break;
            case "S_ADD_CHANNEL_OK":
                runOnUiThread(new app.ui.AddChannelFinisher(this));
                break;
            case "S_ADD_CHANNEL_ERROR":
                // Code 1 is a wrong password, any other code a refusal.
                runOnUiThread(item(packet, 1).equals("1") ? new app.ui.AddChannelErrorShower(this) : new app.ui.AddChannelErrorTask(this));
                break;
            case "S_DELETE_CHANNEL_OK":
            case "S_DELETE_CHANNEL_ERROR":
                runOnUiThread(new app.ui.HideWaitTask(this));
                break;
            case "S_LEAVE_CHANNEL_OK":
                runOnUiThread(new app.ui.ClearPendingTask(this));
                break;
            case "S_OFF_CHANNEL_OK":
                runOnUiThread(new app.ui.ClearPendingTaskRunnable(this));
                break;
            case "S_ERROR":
                runOnUiThread(new app.ui.HideWaitOverlayTask(this));
                break;
            case "ECHO":
                // channelId, listeners, speakerId, server time: the listener count goes to the UI
                new app.ui.PostOnUiRunnable(this, parseIntOr(item(packet, 1), 0)).run();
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
                runOnUiThread(new app.ui.HideChannelWaitTask(this));
                runOnUiThread(new app.ui.ShowAlertDialogTask(this));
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
                        new app.ui.UserAvatarUpdater(MainActivity.this, 0).start();
                    }
                });
                break;
            case "S_SPEAK_START":
                final int speakerId = parseIntOr(item(packet, 1), 0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userNamesById.put(speakerId, item(packet, 2));
                        new app.ui.ChannelStopAndOpenTask(MainActivity.this, parseIntOr(item(packet, 0), 0), speakerId).run();
                    }
                });
                break;
            case "S_SPEAK_STOP":
                runOnUiThread(new app.ui.ConnectIndicatorResetTask(this));
                runOnUiThread(new app.ui.UpdateStateOffRunnable(this));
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
                runOnUiThread(new app.ui.ChatAlertRunner(this, parseIntOr(item(packet, 1), 0), item(packet, 2)));
                break;
            case "S_BLOCK_IN_CHANNEL":
            case "S_BLOCK_BL":
            case "S_OPEN_CHANNEL_BLOCKED":
                // seconds 0 is a block lifted or over; the server has already put the user out
                if (!item(packet, 1).equals("0")) {
                    runOnUiThread(new app.ui.HideChannelWaitTask(this));
                    runOnUiThread(new app.ui.OpenChannelNotifier(this, parseIntOr(item(packet, 0), 0)));
                }
                break;
            case "S_BLOCK_MIC":
                int seconds = parseIntOr(item(packet, 1), 0);
                runOnUiThread(seconds == 0 ? new app.ui.ChatMessageNotifier(this) : new app.ui.ChatNotifier(this, seconds, item(packet, 2)));
                break;
            case "S_BLOCK_ERROR":
                runOnUiThread(new app.ui.ShowAlertDialogTask(this));
                break;
            case "S_BLOCK_LOG":
                runOnUiThread(packet.items == null ? new app.ui.EmptyListMessage(this) : new app.ui.BlockLogTableUpdater(this, packet));
                break;
            default:
                break;
        }
    }

    /** The channels this user owns, each a ChannelRowRunnable row, or the none-yet row. */
    public void showOwnChannels() {
        new app.ui.ClearSettingsLayoutTask(this).run();
        boolean any = false;
        for (String[] ch : myChannels) {
            if (ch.length > 2 && parseIntOr(ch[2], -1) == userId) {
                new app.ui.ChannelRowRunnable(this, ch).run();
                any = true;
            }
        }
        if (!any) new app.ui.AddSettingsRowRunnable(this).run();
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
                new app.ui.VolumeDisplayUpdater(MainActivity.this).run();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        new app.ui.VolumeDisplayUpdater(this).run();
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
                args.add(deviceId);
                sendCommand(PacketCodec.encodePacket("S_CHAT_MESSAGE", args, null, JniApi.dfp2()), null, null);
                addTextChatMessage(message, nickname, channelId, false, true, System.currentTimeMillis());
                text.setText("");
            }
        });
        showChatHistory();
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(id));
        args.add(String.valueOf(userId));
        args.add(authToken);
        args.add(certSha1);
        args.add(deviceId);
        // Queued behind a ping still waiting with the old channel id, which would take the user out again
        commandSender.enqueue("S_OPEN_CHANNEL", args, null, SocketClient.maxQueue);
        updateMuteIcon(this);
    }

    /** S_OPEN_CHANNEL_OK: channelId, name, ownerId, myRole, speakerId, speakerNick, micBlockSecondsLeft. */
    public void onChannelOpened(DecodedPacket packet) {
        if (currentPage != 16 || parseIntOr(item(packet, 0), 0) != channelId) return;
        ((TextView) findViewById(R.id.tv_page_open_channel_name)).setText(item(packet, 1));
        // The own right to moderate this channel: an admin's, else the channel role
        accessLevel = isAdmin ? 2 : parseIntOr(item(packet, 3), 0);
        new app.ui.HideOpenChannelWaitTask(this).run();
        new app.ui.ShowUserListButtonRunnable(this).run();
        int speaker = parseIntOr(item(packet, 4), 0);
        if (speaker != 0) {
            userNamesById.put(speaker, item(packet, 5));
            new app.ui.ChannelOpenTask(this, speaker).run();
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
            for (ContactRowHolder h : contactRows) if (h.index == id) holder = h;
            // A user this user ignores shows at volume 0
            new app.ui.UserRowTask(this, holder, parseIntOr(u[2], 0), id == userId, u[1], id, u[3].equals("1"), u[4].equals("1"),
                    parseIntOr(u[6], 0), selectedIds.contains(id) ? 0 : parseIntOr(u[5], -1), 0, parseIntOr(u[7], 0), parseIntOr(u[8], 0), list).run();
        }
        for (ContactRowHolder h : new ArrayList<>(contactRows)) {
            if (ids.contains(h.index)) continue;
            new app.ui.RemoveLayoutAndRowRunnable(this, h.rowLayout, h.row).run();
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
            ChannelRowViews holder = null;
            for (ChannelRowViews h : moderatorList) if (h.index == id) holder = h;
            // Only a higher right acts on a moderator; the owner is kept from the moderators' menu
            boolean outranks = accessLevel > role;
            new app.ui.ChannelRowBuilder(this, holder, m[1], id, outranks, role == 2, outranks, since == 0 ? System.currentTimeMillis() : since,
                    0, selectedIds.contains(id) ? 1 : 0, blackListIds.contains(id) ? 1 : 0, list).run();
        }
        for (ChannelRowViews h : new ArrayList<>(moderatorList)) {
            if (ids.contains(h.index)) continue;
            new app.ui.RemoveViewsRunnable(this, h.row, h.rowLayout).run();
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
                    .setPositiveButton(getString(R.string.ru_yes), new app.ui.ChannelOffClickListener(this, channelId))
                    .setNeutralButton(getString(R.string.report_channel), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            new app.ui.SendCommandTask(MainActivity.this).run();
                        }
                    })
                    .setNegativeButton(getString(R.string.ru_no), new app.ui.CancelDialogListener(this))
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
            if (!isBluetoothOn(this) || text(R.id.textView_current_speak_nick).length() == 0) return;
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme))
                    .setTitle(getString(R.string.txt63))
                    .setPositiveButton(getString(R.string.ru_yes), new app.ui.SendChannelSelectionListener(this, channelId))
                    .setNegativeButton(getString(R.string.ru_no), new app.ui.DismissDialogListener(this))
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
            if (id == R.id.btn_page_open_channel_user_menu_2) showBlockUserPage(selectedUserId);
            else if (id == R.id.btn_page_open_channel_user_menu_7) showBlockDialog(this, selectedUserId);
            else if (id == R.id.btn_page_open_channel_user_menu_4) showBlackListPage(selectedUserId);
            else if (id == R.id.btn_page_open_channel_user_menu_6) showConfirmDialog(selectedUserId);
            else if (id == R.id.btn_page_open_channel_user_menu_1 || id == R.id.btn_page_open_channel_user_menu_10) showMutedUser(selectedUserId);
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
        if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme))
                    .setTitle(getString(R.string.storage_permission))
                    .setPositiveButton(getString(R.string.ru_yes), new app.ui.StoragePermissionListener(this))
                    .setNegativeButton(getString(R.string.ru_no), new app.ui.CancelDialogListener(this))
                    .show();
            return;
        }
        File start = getExternalFilesDir(null);
        Intent intent = new Intent(this, FileDialog.class);
        intent.putExtra("START_PATH", (start != null ? start : getFilesDir()).getPath());
        intent.putExtra("SELECTION_MODE", 0);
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
        new Thread(new app.ui.WavFileExporter(this, channelId, path)).start();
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
            new app.ui.ShowPlaceholderTextRunnable(this, list).run();
            return;
        }
        for (String[] row : rows) {
            addTextChatRow(row[1], row[0], false, Long.parseLong(row[2]));
        }
    }

    public void showMessage(String text) {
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
        if (activity.isMuted) {
            indicator.setImageResource(activity.settings.theme == 0 ? R.drawable.volume_sound_0 : R.drawable.volume_sound_white_0);
        } else {
            indicator.setImageResource(activity.settings.theme == 0 ? R.drawable.volume_sound_3 : R.drawable.volume_sound_white_3);
        }
    }

    public static void showUserMenu(MainActivity activity) {
        FrameLayout menu = (FrameLayout) activity.findViewById(R.id.fl_page_open_channel_user_menu);
        if (menu != null) menu.setVisibility(View.VISIBLE);
    }

    public static void showBlockDialog(final MainActivity activity, int targetId) {
        activity.blockTargetId = targetId;
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme))
                .setTitle(activity.getString(R.string.txt63))
                .setPositiveButton(activity.getString(R.string.ru_yes), new app.ui.ConfirmSettingsListener(activity))
                .setNegativeButton(activity.getString(R.string.ru_no), new app.ui.DismissDialogListener(activity))
                .show();
    }

    public void showConfirmDialog(final int targetId) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme))
                .setTitle(getString(R.string.txt65))
                .setPositiveButton(getString(R.string.ru_yes), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        sendUserCommand("S_ADD_MODERATOR", targetId);
                    }
                })
                .setNegativeButton(getString(R.string.ru_no), new app.ui.NoOpDialogListener(this))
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

    public void showBlockUserPage(Integer targetId) {
        blockTargetId = targetId;
        TextView name = (TextView) findViewById(R.id.textView_page_open_channel_block_user_name_mute);
        if (name != null) name.setText(userNamesById.containsKey(targetId) ? userNamesById.get(targetId) : String.valueOf(targetId));
        showBlockDialog(this, targetId);
    }

    public void showMutedUser(Integer targetId) {
        if (selectedIds.contains(targetId)) selectedIds.remove(targetId);
        else selectedIds.add(targetId);
        showUserUpdate(targetId);
    }

    public void showBlackListPage(Integer targetId) {
        if (blackListIds.contains(targetId)) blackListIds.remove(targetId);
        else blackListIds.add(targetId);
        sendUserCommand("S_BLACK_LIST", targetId);
    }

    /** Refreshes the mute icon of one user's row in place. */
    public void showUserUpdate(int targetId) {
        for (ContactRowHolder holder : contactRows) {
            if (holder.index == targetId && holder.muteIcon != null) {
                boolean muted = selectedIds.contains(targetId);
                holder.muteIcon.setImageResource(muted
                        ? (settings.theme == 0 ? R.drawable.volume_sound_0 : R.drawable.volume_sound_white_0)
                        : (settings.theme == 0 ? R.drawable.volume_sound_3 : R.drawable.volume_sound_white_3));
            }
        }
    }

    public static boolean containsUser(MainActivity activity, int targetId) {
        for (ContactRowHolder holder : activity.contactRows) {
            if (holder.index == targetId) return true;
        }
        return false;
    }

    public void onMenuSelectionChanged() {
        if (currentPage == 2) fillMainChannels();
    }

    // ---- chat

    public static void addCounter(MainActivity activity, int count) {
        activity.newMessageCount += count;
    }

    public void updateChatIndicator() {
        TextView info = (TextView) findViewById(R.id.textView_page_open_channel_list_users_info);
        ImageView indicator = (ImageView) findViewById(R.id.imageView_page_open_channel_indicator);
        if (indicator != null && newMessageCount > 0) indicator.setImageResource(R.drawable.speak);
        if (info != null && newMessageCount > 0) info.setText(String.valueOf(newMessageCount));
    }

    public void updateUnreadBadges() {
        for (int i = 0; i < channelViews.size() && i < myChannels.size(); i++) {
            int count = Integer.parseInt(myChannels.get(i)[0]) == lastOpenChannel ? newMessageCount : 0;
            new app.ui.BadgeCountUpdater(this, count, i).run();
        }
    }

    /** One chat line in the open chat list; incoming lines are kept in MessageDb. */
    public ChatRow addTextChatRow(String message, String sender, boolean incoming, long time) {
        LinearLayout list = (LinearLayout) findViewById(R.id.ll_page_open_chat_messages);
        if (list == null) return null;
        if (list.getChildCount() == 1 && list.getChildAt(0).getTag() == null && rowCount(list) == 0) list.removeAllViews();
        ChatRow row = new ChatRow();
        row.layout = new LinearLayout(this);
        row.layout.setOrientation(LinearLayout.VERTICAL);
        row.layout.setTag(time);
        TextView text = new TextView(this);
        text.setText(sender + ": " + message);
        text.setTypeface(appTypeface);
        text.setTextColor(settings.theme == 0 ? Color.BLACK : Color.WHITE);
        text.setTag(message);
        text.setOnLongClickListener(new app.ui.TagLongClickListener(this));
        row.layout.addView(text);
        row.textView = text;
        list.addView(row.layout);
        rowViewsById.put(time, row.layout);
        ScrollView scroll = (ScrollView) findViewById(R.id.scrollView_page_open_channel_chat);
        if (autoScrollEnabled && scroll != null) scroll.post(new app.ui.ScrollToBottomRunnable2(this, scroll));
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
        activity.addTextChatRow(message, sender, incoming, time);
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
        image.setOnClickListener(new app.ui.ImagePreviewClickListener(this));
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
    public ArrayList<ByteCountState> listRecordings(int chId) {
        ArrayList<ByteCountState> result = new ArrayList<>();
        File[] files = channelFolder(this, chId).listFiles();
        if (files == null) return result;
        Arrays.sort(files, new FileModifiedComparator(this));
        for (File f : files) {
            ByteCountState state = new ByteCountState();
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
    public static float getFontScale(MainActivity activity) {
        return activity.density;
    }

    /** The own user id: a row of this user gets no actions on itself. */
    public static int getLastPlayTime(MainActivity activity) {
        return activity.userId;
    }

    /** Whether this user may moderate the open channel (the channel owner's right). */
    public static boolean isBluetoothOn(MainActivity activity) {
        return activity.accessLevel > 0;
    }

    public static Typeface getTypeface(MainActivity activity) {
        return activity.typeface;
    }

    public static ArrayList<ContactRowHolder> getMenuItems(MainActivity activity) {
        return activity.contactRows;
    }

    /** The ids of the channel's moderators. */
    public static ArrayList<Integer> getHistoryIds(MainActivity activity) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (ChannelRowViews views : activity.moderatorList) ids.add(views.index);
        return ids;
    }

    // ---- holders

    public static class AccountInfo {
        public String login = "";
        public String displayName = "";
    }

    /** One moderator row's views. */
    public class ChannelRowViews {
        public int index;
        public LinearLayout rowLayout;
        public TableRow row;
        public TextView label;
        public ImageView iconLeft;
        public ImageView iconCenter;
        public ImageView geoIcon;
        public ImageView addIcon;
        public ImageView blockIcon;

        public ChannelRowViews(Object unused) {
        }
    }

    /** One user row's views, refreshed in place when the user changes. */
    public class ContactRowHolder {
        public int index;
        public LinearLayout rowLayout;
        public TableRow row;
        public TextView label;
        public ImageView statusIcon;
        public ImageView adminIcon;
        public ImageView addIcon;
        public ImageView blockIcon;
        public ImageView muteIcon;
        public ImageView moderatorIcon;
        public ImageView badgeIcon;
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
    public class ByteCountState {
        public String filePath = "";
        public long byteCount;
    }

    /** A per-channel counter: start is the channel id, end the count. */
    public class Range {
        public int start;
        public int end;

        public Range(Object unused) {
        }
    }
}

/*
 * Socket client tied to the activity. It hands each decoded packet to activity.onCommand, and its
 * pings report channel, volume, icon state and user id. A reconnect stops pinging and switches the
 * UI to the connection page. On connect it drops buffered chunks and the outgoing queue, then
 * chooses a login path by settings.connectionMode: mode 2 either sends cmd_2 with stored Google
 * data, uses a known Google account, starts Google sign-in or sends saved login info, while any
 * other mode shows the auth page.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zensarel.MainActivity;
import com.zensarel.R;

import java.io.InputStream;
import java.util.ArrayList;

public class ConnectionTask extends SocketClient {

    public final MainActivity activity;

    public ConnectionTask(MainActivity activity, Context context, String serverUrl, int serverPort) {
        super(serverUrl, serverPort);
        this.activity = activity;
    }

    @Override
    public int onPacket(DecodedPacket packet, InputStream in) {
        // Every packet goes to the activity, and the return value is 0 whatever the packet holds.
        this.activity.onCommand(packet);
        return 0;
    }

    @Override
    public void reconnect() {
        // Pinging is switched off first, and the page change is posted with runOnUiThread because
        // views must be touched on the UI thread.
        this.activity.commandSender.pingEnabled = false;

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showConnectionPage();
                TextView tvConnectionServerVersion = (TextView) activity.findViewById(R.id.tv_connection_server_version);
                if (tvConnectionServerVersion != null)
                    tvConnectionServerVersion.setText(activity.getString(R.string.ru_version) + ": " + MainActivity.appVersion);
            }
        });
    }

    @Override
    public void sendPing() {
        this.activity.lastVolumePercent = this.activity.getVolumePercent();
        ArrayList<String> arrayList = new ArrayList<>();
        // When muted, the ping carries volume 0 while lastVolumePercent keeps the unmuted value.
        int volPercent = this.activity.getVolumePercent();
        if (this.activity.isMuted) volPercent = 0;
        // Ping fields in order: two zeros, audio channel index, channel id, volume percent, icon
        // state and user id.
        arrayList.add(String.valueOf(0));
        arrayList.add(String.valueOf(0));
        arrayList.add(String.valueOf(this.activity.settings.audioChannelIndex));
        arrayList.add(String.valueOf(this.activity.channelId));
        arrayList.add(String.valueOf(volPercent));
        arrayList.add(String.valueOf(this.activity.iconState));
        arrayList.add(String.valueOf(this.activity.userId));
        this.enqueue(this.pingCommand, arrayList, null, SocketClient.defaultPriority);
        // While on page 19, each ping also requests the channel list, so that page refreshes at
        // the ping rate.
        if (this.activity.currentPage == 19) {
            ArrayList<String> mArrayList = new ArrayList<>();
            mArrayList.add(String.valueOf(this.activity.userId));
            this.enqueue("LOAD_LIST_CHANNELS", mArrayList, null, SocketClient.defaultPriority);
        }
    }

    @Override
    public void onConnected() {
        // Chunks from the previous connection are dropped under the shared lock, and queued
        // outgoing commands are cleared so nothing from the old session is resent.
        synchronized (this.activity.lock) {
            this.activity.pendingChunks = null;
        }
        lastActivity = System.currentTimeMillis();
        if (this.activity.commandSender != null)
            this.activity.commandSender.outgoing.clear();
        if (this.activity.settings.connectionMode == 2) {
            // This path needs a nonzero blockTimeStamp, a non-empty googleId and a non-empty
            // deviceId. When it matches, the method returns even if commandSender is null and
            // nothing was sent.
            if (this.activity.settings.blockTimeStamp != 0 && this.activity.settings.googleId != null && this.activity.settings.googleId.length() > 0 && this.activity.deviceId.length() > 0) {
                if (this.activity.commandSender != null && this.activity.settings.blockTimeStamp != 0 && this.activity.settings.googleId != null && this.activity.settings.googleId.length() > 0) {
                    String command = this.activity.getString(R.string.cmd_2);

                    // Fields sent: googleId, blockTimeStamp, certSha1, the version code (0 if the
                    // package lookup fails), hiddenMode as "3" or "0", and deviceId.
                    ArrayList<String> textList = new ArrayList<>();
                    textList.add(this.activity.settings.googleId);
                    textList.add(String.valueOf(this.activity.settings.blockTimeStamp));
                    textList.add(this.activity.certSha1);
                    int versionCode = 0;
                    try {
                        versionCode = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    textList.add(String.valueOf(versionCode));
                    textList.add((this.activity.settings.hiddenMode) ? "3" : "0");
                    textList.add(this.activity.deviceId);
                    this.activity.commandSender.enqueue(command, textList, null, SocketClient.defaultPriority);
                }
                return;
            }
            // With no saved login, a found account is handled directly and only its absence starts
            // a new Google sign-in. With a login, sendLoginInfo is used instead.
            if (this.activity.accountInfo.login == null || this.activity.accountInfo.login.length() <= 0) {
                // last Google account signed in on this device, if any
                c.b.a.a.a.a.g.d.m signInStore = c.b.a.a.a.a.g.d.m.b(this.activity);
                GoogleSignInAccount account;
                synchronized (signInStore) {
                    account = signInStore.c_3;
                }
                if (account != null) {
                    this.activity.handleSignInAccount(account);
                } else {
                    this.activity.authenticateGoogleSignIn();
                }
            } else {
                this.activity.sendLoginInfo();
            }
        } else {
            // Any connection mode other than 2 sends nothing here and posts the auth page to the
            // UI thread.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showAuthPage();
                }
            });
        }
    }
}

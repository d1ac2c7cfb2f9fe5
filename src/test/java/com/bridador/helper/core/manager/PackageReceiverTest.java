/*
 * Checks how the app follows package installs and removals. A game in download history whose
 * package then appears in the shadow package manager has its apk deleted and joins
 * ApplicationStore; removing the package takes it out again. The broadcast helper delivers each
 * event both through receivers registered at runtime and by calling the manifest's receivers
 * directly.
 */
package com.bridador.helper.core.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.bridador.helper.Host;
import com.bridador.helper.HostApplication;
import com.bridador.helper.core.utils.GeneralUtils;
import com.bridador.helper.modules.domain.GameItem;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class PackageReceiverTest {

    @Test
    public void theStoreFollowsAnAddAndARemoveAndTheInstalledGamesFileIsDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManagerImpl manager = DownloadManagerImpl.getInstance(app);
        // The manager must finish initialising before a history entry is added.
        assertTrue(Host.waitFor(manager::isInited, 5000));
        File apk = new File(GeneralUtils.getExternalMemoryPath(), "game.apk");
        // Three arbitrary bytes are enough, since only whether the file exists is checked later.
        Files.write(apk.toPath(), new byte[] { 1, 2, 3 });
        GameItem game = new Gson().fromJson("{\"appid\":9,\"title\":\"g\",\"packagename\":\"com.example.game\"}", GameItem.class);
        // The save path ties the history entry to the file that should be deleted after the
        // install.
        game.setSavePath(apk.getPath());
        manager.addHistory(game);

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // publicSourceDir points at the same apk file the history entry uses.
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        broadcast(app, Intent.ACTION_PACKAGE_ADDED);
        // The apk's disappearance shows that the add broadcast was handled for this game.
        assertTrue(Host.waitFor(() -> !apk.exists(), 2000));
        assertTrue(ApplicationStore.getInstance().packageExist("com.example.game"));

        shadowOf(app.getPackageManager()).deletePackage("com.example.game");
        broadcast(app, Intent.ACTION_PACKAGE_REMOVED);
        assertTrue(Host.waitFor(() -> !ApplicationStore.getInstance().packageExist("com.example.game"), 2000));
    }

    /**
     * As the system delivers it: to the receivers the app registered and to those its manifest
     * declares (Robolectric's delivery to manifest receivers ignores their data scheme).
     */
    private static void broadcast(Application app, String action) throws Exception {
        // The package: URI carries the package name, which receivers filtering on that scheme
        // match.
        Intent intent = new Intent(action, Uri.parse("package:com.example.game"));
        app.sendBroadcast(intent);
        // Each manifest receiver is created through its no-argument constructor and called on this
        // thread, so the loop runs them synchronously. A receiver class without such a constructor
        // would make this throw.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
    }
}

/*
 * Checks two UI pieces on a bare activity. ToastUtils and ToastCommand must show their text,
 * ToastCommand with a long duration. OperateDialog must show with the dialogWindowAnim animation,
 * a content view filling the window and a translucent theme. The second test feeds a GameItem
 * parsed by Gson to IndexRecylerAdapter.updateView. It checks the row's RoundProgressBar and
 * progress layout for a started download and for a finished install.
 */
package com.bridador.helper.modules.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bridador.helper.R;
import com.bridador.helper.Stubs;
import com.bridador.helper.core.manager.command.ToastCommand;
import com.bridador.helper.core.manager.domain.DownloadStatus;
import com.bridador.helper.modules.base.OperateDialog;
import com.bridador.helper.modules.domain.GameItem;
import com.bridador.helper.modules.index.IndexRecylerAdapter;
import com.bridador.helper.modules.utils.ToastUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UiHelpersTest {

    @Test
    public void toastsShowTheirTextAndTheDialogOpensFullScreenWithItsStyleAndAnimation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastUtils.toastShow(activity, "你好");
        assertEquals("你好", Stubs.toast());
        // Run directly, so the toast exists as soon as run returns.
        new ToastCommand(activity, "init error").run();
        assertEquals("init error", Stubs.toast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        OperateDialog dialog = new OperateDialog(activity);
        dialog.setContentView(R.layout.toast_layout);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals(R.style.dialogWindowAnim, dialog.getWindow().getAttributes().windowAnimations);
        View content = dialog.findViewById(R.id.message);
        // Both dimensions must be MATCH_PARENT, so the dialog's content fills the screen.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, content.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, content.getLayoutParams().height);
        // windowIsTranslucent is read from the dialog's own themed context, so it reflects the
        // theme the dialog was built with.
        TypedArray style = dialog.getContext().obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent });
        assertTrue(style.getBoolean(0, false));
        style.recycle();
    }

    @Test
    public void aRowsRingShowsTheProgressTheAdapterGivesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IndexRecylerAdapter adapter = new IndexRecylerAdapter(activity);
        // The FrameLayout serves only as the parent the row is inflated against.
        View row = adapter.onCreateViewHolder(new FrameLayout(activity), 1).itemView;
        // Gson fills progress 42 and currentSize 420 of size 1000, so the ring should read 42
        // while the download runs.
        GameItem game = new Gson().fromJson("{\"appid\":1,\"size\":1000,\"progress\":42,\"currentSize\":420}", GameItem.class);
        adapter.updateView(row, game, true, DownloadStatus.STARTED);
        RoundProgressBar ring = row.findViewById(R.id.kyx_index_roundProgressBar);
        assertEquals(42f, ring.getProgress(), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressbar_layout).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.kyx_index_opearte).getVisibility());
        // INSTALL_SUCCESS resets the ring to 0 and hides the progress layout, even though the game
        // still carries progress 42.
        adapter.updateView(row, game, true, DownloadStatus.INSTALL_SUCCESS);
        assertEquals(0f, ring.getProgress(), 0);
        assertEquals(View.GONE, row.findViewById(R.id.progressbar_layout).getVisibility());
    }
}

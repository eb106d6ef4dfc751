/*
 * Checks the UI pieces the pages share, each built on a bare Activity and driven the way a page
 * drives it. The main looper is advanced wherever a widget works on a timer. The pieces covered
 * are ListSelectDia's rows and buttons, the message, progress and timed dialogs, ChildFrame's
 * layout, and ExecUiThread's hand-off of one task to the main looper.
 */
package com.lantefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import com.lantefen.display.control.ChildFrame;
import com.lantefen.event.ExecUiThread;
import com.lantefen.views.publicActivity.ListDialogLayout.ListDialogItemInfo;
import com.lantefen.views.publicActivity.ListSelectDia;
import com.lantefen.views.publicActivity.MessageDialog;
import com.lantefen.views.publicActivity.ShowProgressDialog;
import com.lantefen.views.publicActivity.UserDialog;
import com.zenrelin.R;

/** The dialogs, toasts and frames that the pages share, and the hand-off of a worker's result to the UI thread. */
public class WidgetsTest extends AppTest {
	private Activity activity;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void listDialogRowsButtonsAndAListPassedAgain() {
		ListSelectDia dia = new ListSelectDia(activity);
		ArrayList<ListDialogItemInfo> items = new ArrayList<>();
		items.add(new ListDialogItemInfo(0, "复制"));
		// SetItems gets the same list twice, changed in between. The dialog must show the second
		// state: two items plus the cancel row it adds, three in all.
		dia.SetItems(items, true);
		items.add(new ListDialogItemInfo(2, "粘贴"));
		items.get(0).Enabled = false;
		dia.SetItems(items, true); // the caller's own list, updated
		List<Integer> picked = new ArrayList<>();
		dia.SetListener((id, d, item, v) -> picked.add(id));
		dia.SetDialogButtons(new ListDialogItemInfo(5, "确定"), new ListDialogItemInfo(6, "返回"));
		dia.show();
		ListView list = dia.findViewById(R.id.dialogmenu_list);
		assertEquals(3, list.getAdapter().getCount()); // 复制, 粘贴, 取消
		// getView builds row 0 first. The click on that disabled item must neither reach the
		// listener nor close the dialog.
		list.getAdapter().getView(0, null, list);
		list.performItemClick(null, 0, 0); // disabled: nothing happens
		assertTrue(picked.isEmpty());
		assertTrue(dia.isShowing());

		View buttons = dia.findViewById(R.id.control_dialogsList_button);
		assertEquals(View.VISIBLE, buttons.getVisibility());
		// Passing null for both buttons hides the whole button bar.
		dia.SetDialogButtons(null, null);
		assertEquals(View.GONE, buttons.getVisibility());
	}

	@Test
	public void messageDialogsShowTheirTextForTheTimeAsked() {
		UserDialog dialog = new UserDialog(activity);
		dialog.setMessageByString("第一条");
		// After the content view is replaced, setting the message again must leave only the second
		// message in the dialog.
		dialog.setContentView(new View(activity));
		dialog.setMessageByString("第二条");
		assertEquals("第二条|", texts(dialog.getContentView()));

		ShowProgressDialog progress = new ShowProgressDialog(activity);
		progress.setTitle(R.string.app_name);
		progress.show();
		// setTitle with a string resource puts that string in the progress dialog's text view.
		assertEquals(activity.getString(R.string.app_name),
				((TextView) progress.findViewById(R.id.control_progress_dialog_Text)).getText().toString());

		MessageDialog toast = new MessageDialog(activity, false);
		toast.SetShowText("正在发送");
		// ShowBySecnds(5) must still be running at 4.5 s and stopped by 5.1 s.
		toast.ShowBySecnds(5);
		ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
		assertTrue(toast.IsRuning());
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertFalse(toast.IsRuning());
	}

	@Test
	public void childFrameFitsItsContentAboveTheBar() {
		ChildFrame frame = new ChildFrame(activity);
		View content = new View(activity);
		frame.addView(content);
		frame.addView(new View(activity), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 100));
		// Measured at 400 by 800 and laid out from x 100 to 500, the content takes the full width
		// and the height less the 100-pixel bar: 800 - 100 = 700.
		frame.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		frame.layout(100, 0, 500, 800);
		assertEquals(400, content.getWidth());
		assertEquals(700, content.getHeight());
	}

	@Test
	public void aResultWithNoListenerReachesTheUiThreadOnce() throws Exception {
		ExecUiThread worker = new ExecUiThread();
		worker.ThreadExecByValue();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Sleeps in 20 ms steps, up to 100 times or 2 s, until the worker's task is queued. It
		// runs one task, and the idle looper afterwards shows that exactly one was posted.
		for (int i = 0; i < 100 && main.isIdle(); i++)
			Thread.sleep(20);
		main.runOneTask();
		assertTrue(main.isIdle());
	}
}

/*
 * Runs a CallBackFunction either on a fresh worker thread or, through its Handler, on the thread
 * whose Looper was current when the instance was built. Callers first push CallBackArges onto one
 * of two stacks: display arguments feed ThreadExec and the Handler, and value arguments feed
 * ThreadExecByValue. Each run pops one argument or makes an empty one, marks isUiThread and
 * attaches this instance before invoking the callback. With no callback set, ThreadExecByValue
 * falls back to ThreadCallBack, which pushes the worker's argument onto the display stack and sets
 * HaveCallbackEvent, so its ThreadExec call posts to the Handler instead of starting a thread.
 */
package com.lantefen.event;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.Stack;

public class ExecUiThread
{
	protected Stack<CallBackArges> uiParames = null;
	protected Stack<CallBackArges> logicParams = null;
	/**
	 * Used as the Message what code that handleMessage checks before running the callback.
	 */
	protected int ui_notifier = 0;
	Thread RunThread = null;
	int priority = 9;
	public boolean HaveCallbackEvent = false;
	private CallBackFunction callback_thread;

	public ExecUiThread()
	{
		ui_notifier = hashCode();
	}

	// 传递ui线程执行的状态信息（用于显示）
	public synchronized void SetDisplayEventParam(CallBackArges e)
	{
		// Stacks are created on first use and are LIFO; re-adding an equal argument moves it to
		// the top instead of duplicating it, so push A, push B, then push A again leaves B under
		// A, and pops give A then B.
		if (e != null)
		{
			if (uiParames == null)
			{
				uiParames = new Stack<CallBackArges>();
			}
			if (uiParames.contains(e))
			{
				uiParames.remove(e);
			}
			uiParames.push(e);
		}
	}

	// 传递逻辑执行值（用于传递状态执行结果，再由逻辑线程处理）
	public synchronized void SetValueEventParam(CallBackArges e)
	{
		if (e != null)
		{
			if (logicParams == null)
			{
				logicParams = new Stack<CallBackArges>();
			}
			if (logicParams.contains(e))
			{
				logicParams.remove(e);
			}
			logicParams.push(e);
		}
	}

	public void SetCallBack(CallBackFunction targetListener)
	{
		callback_thread = targetListener;
	}

	public void setPriority(int theadPriority)
	{
		priority = theadPriority;
	}

	/**
	 * Pops the newest display argument, or null when none is queued; synchronized with the setters
	 * because workers and the Handler pop while producers push.
	 */
	private synchronized CallBackArges GetDisplayEventParam()
	{
		CallBackArges Result = null;
		if (uiParames != null && !uiParames.isEmpty())
		{
			Result = uiParames.pop();
		}
		return Result;
	}

	private synchronized CallBackArges GetValueEventParam()
	{
		CallBackArges Result = null;
		if (logicParams != null && !logicParams.isEmpty())
		{
			Result = logicParams.pop();
		}
		return Result;
	}

	public void ThreadExec()
	{
		// A pending callback event goes to the Handler; otherwise the display argument is handled
		// on a new worker thread at the configured priority, 9 unless setPriority changes it.
		if (HaveCallbackEvent)
		{
			ThreadExecByDisplay();
		}
		else
		{
			if (RunThread != null && RunThread.getState() == Thread.State.RUNNABLE)
			{
				RunThread = null;
			}
			RunThread = new Thread()
			{
				@Override
				public void run()
				{
					if (callback_thread != null)
					{
						CallBackArges TempPe = GetDisplayEventParam();
						if (TempPe == null)
						{
							TempPe = new CallBackArges();
						}
						TempPe.isUiThread = false;
						TempPe.setDisplayThread(ExecUiThread.this);
						callback_thread.EventActivated(TempPe);
					}
				}
			};
			RunThread.setPriority(priority);
			RunThread.start();
		}
	}

	public void ThreadExecByDisplay()
	{
		// activity线程调用该函数前必定已经传递状态参数，所以不用判断(uiParames==null||uiParames.isEmpty())
		// 可以直接执行一切对界面的操作（任何操作）
		if (execUiRecv != null)
		{
			// Dropping queued notifications first means several requests made before the Handler
			// runs produce one callback, which pops only the newest argument; older ones stay on
			// the stack.
			execUiRecv.removeMessages(ui_notifier);
			Message message = new Message();
			message.what = ui_notifier;
			execUiRecv.sendMessage(message);
		}
		HaveCallbackEvent = false;
	}



	// 直接执行另外开一线程进行其他逻辑处理(直接开子线程)
	public void ThreadExecByValue()
	{
		if (callback_thread == null)
		{
			callback_thread = ThreadCallBack;
		}
		if (RunThread != null && RunThread.getState() == Thread.State.RUNNABLE)
		{
			RunThread = null;
		}
		RunThread = new Thread()
		{
			@Override
			public void run()
			{
				if (callback_thread != null)
				{
					CallBackArges TempPe = GetValueEventParam();
					if (TempPe == null)
					{
						TempPe = new CallBackArges();
					}
					TempPe.isUiThread = false;
					TempPe.setDisplayThread(ExecUiThread.this);
					callback_thread.EventActivated(TempPe);
				}
			}
		};
		RunThread.setPriority(priority);
		RunThread.start();

	}

	@SuppressLint("HandlerLeak")
	Handler execUiRecv = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == ui_notifier)
			{
				// The default callback only hands the argument on to here; called again it would
				// post to this handler without end.
				if (callback_thread != null && callback_thread != ThreadCallBack)
				{
					CallBackArges TempPe = GetDisplayEventParam();
					if (TempPe == null)
					{
						TempPe = new CallBackArges();
					}
					TempPe.isUiThread = true;
					TempPe.setDisplayThread(ExecUiThread.this);
					callback_thread.EventActivated(TempPe);
				}
			}
		}
	};

	// 默认回调：把子线程的执行结果转交给界面线程处理
	CallBackFunction ThreadCallBack = new CallBackFunction()
	{

		@Override
		public void EventActivated(CallBackArges pe)
		{
			HaveCallbackEvent = true;
			SetDisplayEventParam(pe);
			ThreadExec();
		}
	};
}

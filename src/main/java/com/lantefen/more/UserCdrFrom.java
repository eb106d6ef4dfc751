/*
 * Shows the user's call records and balance for a date range. The constructor binds the views,
 * fills both date fields with today's date as yyyy-MM-dd and starts a query; the search button
 * repeats the query with the chosen dates. GetCdrnfo shows a waiting row and posts the range to
 * the server on a worker thread. It stores the reply or the error text in strcdr and ErrorInfo,
 * then hands off to UpdateUIFromCallRunnable on the UI thread, which rebuilds the record table or
 * shows a message. The pay button switches the main toolbar to its third tab and closes this form.
 */
package com.lantefen.more;

import android.app.DatePickerDialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lantefen.api.Arithmetic.Xml;
import com.lantefen.api.net.HttpRequest;
import com.lantefen.api.net.ServerIp;
import com.lantefen.main.ChildFrom;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.views.BaseFrom;
import com.zenrelin.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserCdrFrom extends BaseFrom {
	ChildFrom m_ParentForm;
	private TextView m_txt_username;
	private TextView m_txt_money;
	private EditText m_edt_startdate;
	private EditText m_edt_enddate;
	private TextView m_txt_watting;
	Button btn_pay;
	Button btn_search;
	/**
	 * Raw XML reply from the last successful query, or empty when the query failed; read by
	 * UpdateUIFromCallRunnable.
	 */
	private String strcdr;
	/**
	 * Server message from the last failed query, or empty after a success. It is shown in the
	 * waiting row when no records are displayed.
	 */
	private String ErrorInfo;
	TableLayout cdrtable;
	TableLayout watingtable;
	TableLayout titletable;

	public UserCdrFrom(ChildFrom context) {
		super(context);
		m_ParentForm = context;
		setFrameByResId(R.layout.user_cdr_info);
		m_txt_username = (TextView) getParentFrame().findViewById(
				R.id.txt_cdr_info_username);
		m_txt_money = (TextView) getParentFrame().findViewById(
				R.id.txt_cdr_info_money);
		m_edt_startdate = (EditText) getParentFrame().findViewById(
				R.id.edt_cdr_info_startdate);
		m_edt_enddate = (EditText) getParentFrame().findViewById(
				R.id.edt_cdr_info_enddate);
		btn_pay = (Button) getParentFrame().findViewById(R.id.btn_cdr_info_pay);
		btn_search = (Button) getParentFrame().findViewById(
				R.id.btn_cdr_info_search);
		cdrtable = (TableLayout) getParentFrame()
				.findViewById(R.id.tablelayout);
		watingtable = (TableLayout) getParentFrame().findViewById(
				R.id.tab_cdr_info_watting);
		titletable = (TableLayout) getParentFrame().findViewById(
				R.id.tab_cdr_info_cdr_title);
		m_txt_watting = (TextView) getParentFrame().findViewById(
				R.id.edt_cdr_info_watting);

		m_edt_startdate.setOnClickListener(dateSelectListener);
		m_edt_enddate.setOnClickListener(dateSelectListener);
		btn_pay.setOnClickListener(buttonListener);
		btn_search.setOnClickListener(buttonListener);

		Calendar calendat = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = sdf.format(calendat.getTime());
		m_txt_username.setText(GlobalVar.phonenum);
		m_edt_startdate.setText(dateStr);
		m_edt_enddate.setText(dateStr);
		m_txt_money.setText("");
		strcdr = "";
		GetCdrnfo();

	}

	/**
	 * Hides the title and record tables and shows the waiting row before the thread starts, so old
	 * rows stay hidden until the reply is drawn. Always returns true; the result arrives later
	 * through UpdateUIFromCallRunnable.
	 */
	public boolean GetCdrnfo() {
		titletable.setVisibility(View.GONE);
		cdrtable.setVisibility(View.GONE);
		watingtable.setVisibility(View.VISIBLE);
		m_txt_watting.setText("正在加载话单，请稍等");
		Thread thr = new Thread() {
			public void run() {
				// With no phone number set, no request is sent and no UI update is posted, so the
				// loading message stays on screen.
				if (GlobalVar.phonenum != null
						&& !GlobalVar.phonenum.equals("")) {
					Looper.prepare();
					HttpRequest httpNet = new HttpRequest();
					HttpRequest.httpSimpRespone info = httpNet
							.PostHttpRequest(ServerIp.GetSearchCdrUrl(
									m_edt_startdate.getText().toString(),
									m_edt_enddate.getText().toString()));
					// A non-200 reply and a failed request both clear strcdr and keep the response
					// message as the error text.
					if (info.Request) {
						if (info.returnCode == 200) {
							strcdr = info.strMsg;
							ErrorInfo = "";
						} else {
							strcdr = "";
							ErrorInfo = info.strMsg;
						}
					} else {
						strcdr = "";
						ErrorInfo = info.strMsg;
					}
					m_ParentForm.runOnUiThread(new UpdateUIFromCallRunnable());
					Looper.myLooper().quit(); // loop() returns at once, so the thread ends here
					Looper.loop();
				}
			}
		};
		thr.start();
		return true;
	}

	/**
	 * Shared by both date fields; the clicked view is the EditText whose value the picker will
	 * replace.
	 */
	View.OnClickListener dateSelectListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SelectDate((EditText) v);
		}
	};

	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			SelectDate((EditText) v);
		}
	};

	View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Index 2 is passed both to select the tab and to the toolbar callback. The form
			// closes even when the toolbar is not available.
			case R.id.btn_cdr_info_pay:
				if (GlobalVar.g_MainToolBar != null
						&& GlobalVar.g_MainToolBar.m_mainToolBar != null) {
					GlobalVar.g_MainToolBar.m_mainToolBar.SetSelectTabIndex(2);
					if (GlobalVar.g_MainToolBar.m_mainToolBar.ToolBarClickCallBack != null) {
						GlobalVar.g_MainToolBar.m_mainToolBar.ToolBarClickCallBack
								.SimpleCallBack(2,
										null);
					}
				}
				m_ParentForm.finish();
				break;
			case R.id.btn_cdr_info_search:
				GetCdrnfo();
				break;
			}
		}
	};

	/**
	 * res picks the cell's border drawable, so the last row and the last column can be styled
	 * differently.
	 */
	private void addTextView(TableRow tablerow, String value, int res) {
		TextView phoneview = new TextView(m_ParentForm);
		phoneview.setBackgroundResource(res);
		phoneview.setText(value);
		phoneview.setTextSize(18);
		phoneview.setGravity(Gravity.CENTER);
		phoneview.setTextColor(m_ParentForm.getResources().getColor(R.color.black));
		tablerow.addView(phoneview);

	}

	private void SelectDate(final EditText edt) {
		// The picker opens on the date already in the field; if that text does not parse, it opens
		// on today.
		String strdate = edt.getText().toString();
		SimpleDateFormat formatdate = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		if (strdate != null) {
			try {
				Date olddate = formatdate.parse(strdate);
				c.setTime(olddate);
			} catch (Exception e) {
			}
		}
		DatePickerDialog dialog = new DatePickerDialog(m_ParentForm,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker dp, int year,
							int month, int dayOfMonth) {
						// DatePicker months are zero-based, so 1 is added. Months and days are
						// written without zero padding: month index 2 and day 5 give -3-5.
						edt.setText(year + "-" + (month + 1) + "-"
								+ dayOfMonth);
					}

				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE));
		dialog.show();

	}

	private class UpdateUIFromCallRunnable implements Runnable {
		public void run() {
			// An empty reply, or one that does not parse into a document, falls through to the
			// message at the end.
			if (strcdr != null && !strcdr.equals("")) {
				Document document = Xml.loadString(strcdr);
				/* 解析信息，得到各个记录的值 */
				if (document != null && document.hasChildNodes()) {
					// Rows from the previous query are removed before new ones are added.
					cdrtable.removeAllViews();
					cdrtable.setStretchAllColumns(true);
					NodeList list = document.getChildNodes();
					for (int i = 0; i < list.getLength(); i++) {
						Node result = list.item(i);
						/* 如果节点有子节点 */
						if (result.getNodeType() == Node.ELEMENT_NODE
								&& result.hasChildNodes()) {
							NodeList itemlist = result.getChildNodes();
							for (int j = 0; j < itemlist.getLength(); j++) {
								Node item = itemlist.item(j);
								int type = item.getNodeType();
								String localName = item.getNodeName();
								if (type == Node.ELEMENT_NODE
										&& localName != null
										&& localName.equals("retVal")) {
									NamedNodeMap values = item
											.getAttributes();
									// The balance text is only replaced when retVal carries a
									// non-empty money attribute; otherwise the previous text
									// stays.
									if (values.getNamedItem("money") != null
											&& values.getNamedItem("money")
													.getNodeValue() != null
											&& !values.getNamedItem("money")
													.getNodeValue().equals("")) {
										m_txt_money.setVisibility(View.VISIBLE);
										m_txt_money
												.setText(values
														.getNamedItem("money")
														.getNodeValue()
														+ "币");
									}
								} else if (type == Node.ELEMENT_NODE
										&& localName != null
										&& localName.equals("item")) {
									// Each item becomes one row with four cells in the order
									// phone, money, startime, calltime.
									NamedNodeMap values = item
											.getAttributes();
									String phone = values.getNamedItem(
											"phone").getNodeValue();
									String startime = values.getNamedItem(
											"startime").getNodeValue();
									String calltime = values.getNamedItem(
											"calltime").getNodeValue();
									String money = values
											.getNamedItem("money")
											.getNodeValue();
									TableRow tablerow = new TableRow(
											m_ParentForm);
									tablerow
											.setBackgroundColor(m_ParentForm.getResources().getColor(R.color.white));
									// The last child node of the root gets the *_button
									// backgrounds for the bottom edge. The test counts every child
									// node, not only item elements. The calltime cell always uses
									// a right-edge drawable.
									if (j == itemlist.getLength() - 1) {
										addTextView(tablerow, phone,
												R.drawable.grid_button);
										addTextView(tablerow, money,
												R.drawable.grid_button);
										addTextView(tablerow, startime,
												R.drawable.grid_button);
										addTextView(tablerow, calltime,
												R.drawable.grid_right_button);
									} else {
										addTextView(tablerow, phone,
												R.drawable.grid);
										addTextView(tablerow, money,
												R.drawable.grid);
										addTextView(tablerow, startime,
												R.drawable.grid);
										addTextView(tablerow, calltime,
												R.drawable.grid_right);

									}
									cdrtable
											.addView(
													tablerow,
													new TableLayout.LayoutParams(
															TableLayout.LayoutParams.FILL_PARENT,
															TableLayout.LayoutParams.WRAP_CONTENT));
								}
							}
						}
					}
					// The tables become visible only after a parsed reply, even if that reply held
					// no item elements.
					titletable.setVisibility(View.VISIBLE);
					cdrtable.setVisibility(View.VISIBLE);
					watingtable.setVisibility(View.GONE);
					return;
				}
			}
			// Reached when no records were drawn: shows the server error text, or a no-records
			// message when there is none.
			if (ErrorInfo != null && !ErrorInfo.equals("")) {
				m_txt_watting.setText(ErrorInfo);
			} else {
				m_txt_watting.setText("无话单");
			}
		}
	}

}

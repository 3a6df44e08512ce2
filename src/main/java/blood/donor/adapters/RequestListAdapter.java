/*
 * Binds a list of blood requests to rows and drives a detail panel shared by the whole list. For
 * each row, getView shows the requester's name and a formatted distance, colored green for
 * "RECIVER" and red for "DONOR". Tapping a row hides the list panel and fills the shared detail
 * panel from that item. The same tap also wires the call and SMS buttons to that item. The
 * send-request button posts a notification through PostSpecificNotification, with this adapter as
 * listener, and onTaskComplete(String) shows the outcome in a dialog; binding the last row while
 * RequestNearDonor.hasMore is set asks the AutoLoad listener for more rows.
 */
package blood.donor.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import blood.donor.R;
import blood.donor.activities.HomePage;
import blood.donor.activities.RequestNearDonor;
import blood.donor.model.RequestDetailModel;
import blood.donor.services.PostSpecificNotification;
import blood.donor.util.AppFonts;
import blood.donor.util.AsyncTaskCompleteListener;
import blood.donor.util.SendindAndDeletingSms;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RequestListAdapter extends BaseAdapter implements
		AsyncTaskCompleteListener {

	private Context mContext;
	/**
	 * Read by index on every bind and click, so a position must stay valid in this list until its
	 * listeners run.
	 */
	private ArrayList<RequestDetailModel> mItems;
	/**
	 * Compared against the literals "RECIVER" and "DONOR"; any other value leaves row text, colors
	 * and header buttons unchanged.
	 */
	private String userIdentification;
	AlertDialog alertDialog;

	/**
	 * Panels passed in by the owner; the detail panel's child views are shared by every row rather
	 * than owned by one.
	 */
	private RelativeLayout linearLayoutRequestList, relativeLayoutRequestDetail;
	private Button btnListView, btnMapView, btnnotify;
	private TextView txtDistanceGlobel;

	private Button btnsendrequest;
	private String token;
	/**
	 * Blood group passed through to both the SMS sender and the notification request.
	 */
	String group = "";
	private String senderid;
	private Typeface typeFaceFlamaBook;
	
	AutoLoad mAutoLoadListener ;
	String state, city;

	// constructor
	public RequestListAdapter(Context c, ArrayList<RequestDetailModel> items,
			String userType, RelativeLayout linearLayout,
			RelativeLayout relativeLayout, Button map, Button list,
			Button notification, TextView distance, String senderid, String token, 
			AutoLoad autoloadListener, String selectedstate, String selectedcity,String bloodgroup) {

		mContext = c;
		mItems = items;
		userIdentification = userType;
		linearLayoutRequestList = linearLayout;
		relativeLayoutRequestDetail = relativeLayout;
		btnMapView = map;
		btnListView = list;
		btnnotify = notification;
		txtDistanceGlobel = distance;
		this.token = token;
		this.group = bloodgroup;
		this.senderid = senderid;
		// Loaded once per adapter so each row bind only applies it.
		typeFaceFlamaBook = AppFonts.getFont(mContext, "flama-book.ttf");
		this.mAutoLoadListener = autoloadListener;
		this.state = selectedstate;
		this.city= selectedcity;
	}

	@Override
	public int getCount() {
		// Row count follows mItems directly, so the owner must call notifyDataSetChanged after
		// changing the list.
		return mItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position; item data is reached only through mItems inside this
		// class.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Reuses a recycled row when given one; otherwise inflates a new row with no parent
		// attached.
		View v = convertView;

		try {

			if (v == null) {
				LayoutInflater importLayout = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = importLayout.inflate(R.layout.custom_list_view_requests,
						null);
			}

			// //////////////////////////Request List Init////////////////
			RelativeLayout openDetail = (RelativeLayout) v
					.findViewById(R.id.clickview);
			final TextView txtDistance = (TextView) v
					.findViewById(R.id.distance);
			txtDistance.setTypeface(typeFaceFlamaBook);
			final TextView txtName = (TextView) v.findViewById(R.id.username);
			txtName.setTypeface(typeFaceFlamaBook);
			Button imgArrow = (Button) v.findViewById(R.id.arrow);

			// //////////////////////////Request Detail Init////////////////
			final TextView requesterName = (TextView) relativeLayoutRequestDetail
					.findViewById(R.id.nameDetail);
			final TextView requesterEmail = (TextView) relativeLayoutRequestDetail
					.findViewById(R.id.emailDetail);
			final TextView requesterPhone = (TextView) relativeLayoutRequestDetail
					.findViewById(R.id.phoneDetail);
			final TextView requesterUnits = (TextView) relativeLayoutRequestDetail
					.findViewById(R.id.pendingunitsDetail);
			final TextView requesterLookinAround = (TextView) relativeLayoutRequestDetail
					.findViewById(R.id.lookingaroundDetail);
			final TextView requesterAddress = (TextView) relativeLayoutRequestDetail
					.findViewById(R.id.addressDetail);

			Button btnCallNow = (Button) relativeLayoutRequestDetail
					.findViewById(R.id.dail);
			final Button btnsendsms = (Button) relativeLayoutRequestDetail
					.findViewById(R.id.sendingsms);

			btnsendrequest = (Button) relativeLayoutRequestDetail
					.findViewById(R.id.sendingrequest);
			// Reassigned on every bind, but it always resolves to the same view inside the shared
			// detail panel.
			textuser_id = (TextView) relativeLayoutRequestDetail
					.findViewById(R.id.textuser_id);

			// Header buttons are set on every row bind: list and map are always shown, and the
			// notify button only for "DONOR".
			if (userIdentification.equals("RECIVER")) {
				btnListView.setVisibility(View.VISIBLE);
				btnMapView.setVisibility(View.VISIBLE);
				btnnotify.setVisibility(View.GONE);
				txtDistance.setTextColor(mContext.getResources().getColor(
						R.color.distancegreen));

				// Distance arrives as text: the literal "null" or "0" shows the zero-distance
				// string, and an empty string clears the label. Any other value is parsed as a
				// float, so non-numeric text throws, and the outer catch leaves the row partly
				// bound.
				if (mItems.get(position).getRequestDistance().equals("null")
						|| mItems.get(position).getRequestDistance()
								.equals("0")) {
					txtDistance.setText(mContext.getResources().getString(
							R.string.okm));
				} else if (mItems.get(position).getRequestDistance().equals("")) {
					txtDistance.setText("");
				} else if (!mItems.get(position).getRequestDistance()
						.equals("null")) {
					float distance = Float.valueOf(mItems.get(position)
							.getRequestDistance());

					// A fixed English locale keeps '.' as the decimal separator. With pattern
					// ##0.## there are at most two fraction digits: "3.456" becomes "3.46" plus
					// the km string. "0.004" becomes "0" and takes the km1 branch.
					Locale locale = new Locale("en", "UK");
					String pattern = "##0.##";

					DecimalFormat decimalFormat = (DecimalFormat) NumberFormat
							.getNumberInstance(locale);
					decimalFormat.applyPattern(pattern);
					String format = decimalFormat.format(distance);

					System.out.println("Distance value:" + format);

					// A nonzero distance can round to "0" under the pattern; that case shows km1,
					// a space, then km instead of a bare 0.
					if (format.equals("0")) {
						txtDistance.setText(mContext.getResources().getString(
								R.string.km1)
								+ " "
								+ mContext.getResources().getString(R.string.km));
					} else {
						txtDistance.setText(format
								+ mContext.getResources().getString(
										R.string.km));
					}

				}

				txtName.setText(mItems.get(position).getRequestUserName()
						.toString());
				imgArrow.setBackgroundResource(R.drawable.green_arrow);
			} else if (userIdentification.equals("DONOR")) {
				btnListView.setVisibility(View.VISIBLE);
				btnMapView.setVisibility(View.VISIBLE);
				btnnotify.setVisibility(View.VISIBLE);
				txtDistance.setTextColor(mContext.getResources().getColor(
						R.color.headerred));

				// Same distance rules as the "RECIVER" branch; only the color and arrow drawable
				// differ.
				if (mItems.get(position).getRequestDistance().equals("null")
						|| mItems.get(position).getRequestDistance()
								.equals("0")) {
					System.out.println("Distance empty:"
							+ mItems.get(position).getRequestDistance());
					txtDistance.setText(mContext.getResources().getString(
							R.string.okm));
				} else if (mItems.get(position).getRequestDistance().equals("")) {
					txtDistance.setText("");
				} else if (!mItems.get(position).getRequestDistance()
						.equals("null")) {
					float distance = Float.valueOf(mItems.get(position)
							.getRequestDistance());

					Locale locale = new Locale("en", "UK");
					String pattern = "##0.##";

					DecimalFormat decimalFormat = (DecimalFormat) NumberFormat
							.getNumberInstance(locale);
					decimalFormat.applyPattern(pattern);
					String format = decimalFormat.format(distance);

					System.out.println("Distance value:" + format);

					if (format.equals("0")) {
						txtDistance.setText(mContext.getResources().getString(
								R.string.km1)
								+ " "
								+ mContext.getResources().getString(R.string.km));
					} else {
						txtDistance.setText(format
								+ mContext.getResources().getString(R.string.km));
					}

				}
				txtName.setText(mItems.get(position).getRequestUserName()
						.toString());
				imgArrow.setBackgroundResource(R.drawable.red_arrow);
			}

			// //////////// Open Details///////////
			openDetail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Swaps the list panel for the detail panel and hides the header buttons. It
					// also stores "detail" and true in RequestNearDonor's static fields so other
					// code can see that the detail panel is open.
					linearLayoutRequestList.setVisibility(View.GONE);
					relativeLayoutRequestDetail.setVisibility(View.VISIBLE);
					RequestNearDonor.backIdentifier = "detail";
					RequestNearDonor.POPUP_STATUS = true;
					btnListView.setVisibility(View.GONE);
					btnMapView.setVisibility(View.GONE);
					btnnotify.setVisibility(View.GONE);
					txtDistanceGlobel.setVisibility(View.VISIBLE);

					Log.d("userIdentification in adapter:...",
							userIdentification);

					if (userIdentification.equals("RECIVER")) {
						requesterName.setText(mItems.get(position)
								.getRequestUserName().toString());

						// The id written here is what the send-request click later reads, so that
						// request goes to whichever item's detail was opened last.
						textuser_id.setText(mItems.get(position)
								.getRequestUserID().toString());
						// Missing values arrive as the literal text "null", not as Java null;
						// calling toString on a real null would throw inside the click handler.
						if (mItems.get(position).getRequestEmail().toString()
								.equals("null")) {
							requesterEmail.setText(mContext.getResources()
									.getString(R.string.notavailable));
						} else {
							requesterEmail.setText(mItems.get(position)
									.getRequestEmail().toString());
						}

						System.out.println("get show hide value:..."
								+ mItems.get(position).getShowHide());
						
						// When showHide is "true", the phone is masked and only the send-request
						// button is offered. Otherwise a real phone number enables call and SMS,
						// and the send-request button is hidden.
						if (mItems.get(position).getShowHide().toString()
								.equals("true")) {

							requesterPhone.setText(mContext.getResources()
									.getString(R.string.notavailable));
							btnCallNow.setVisibility(View.GONE);
							btnsendsms.setVisibility(View.GONE);
							btnsendrequest.setVisibility(View.VISIBLE);

						} else {
							if (mItems.get(position).getRequestPhone()
									.toString().equals("null")) {
								requesterPhone.setText(mContext.getResources()
										.getString(R.string.notavailable));
								btnCallNow.setVisibility(View.GONE);
								btnsendsms.setVisibility(View.GONE);
								btnsendrequest.setVisibility(View.VISIBLE);

							} else {
								requesterPhone.setText(mItems.get(position)
										.getRequestPhone().toString());
								btnCallNow.setVisibility(View.VISIBLE);
								btnsendsms.setVisibility(View.VISIBLE);
								btnsendrequest.setVisibility(View.GONE);
							}
						}

						if (mItems.get(position).getRequestAddress1()
								.toString().equals("null")) {
							requesterAddress.setText(mContext.getResources()
									.getString(R.string.notavailable));
						} else {
							requesterAddress.setText(mItems.get(position)
									.getRequestAddress1().toString());
						}
					} else if (userIdentification.equals("DONOR")) {
						requesterName.setText(mItems.get(position)
								.getRequestUserName().toString());

						if (mItems.get(position).getRequestEmail().toString()
								.equals("null")) {
							requesterEmail.setText(mContext.getResources()
									.getString(R.string.notavailable));
						} else {
							requesterEmail.setText(mItems.get(position)
									.getRequestEmail().toString());
						}
						// Only the "DONOR" detail fills the units and looking-around fields; the
						// "RECIVER" branch leaves them as they were.
						requesterUnits.setText("Required "
								+ mItems.get(position)
										.getRequestNumberOfUnitsRequired()
										.toString() + " Units");

						textuser_id.setText(mItems.get(position)
								.getRequestUserID().toString());

						if (mItems.get(position).getShowHide().toString()
								.equals("true")) {

							requesterPhone.setText(mContext.getResources()
									.getString(R.string.notavailable));
							btnCallNow.setVisibility(View.GONE);
							btnsendsms.setVisibility(View.GONE);
							btnsendrequest.setVisibility(View.VISIBLE);
						} else {
							if (mItems.get(position).getRequestPhone()
									.toString().equals("null")) {
								requesterPhone.setText(mContext.getResources()
										.getString(R.string.notavailable));
								btnCallNow.setVisibility(View.GONE);
								btnsendsms.setVisibility(View.GONE);
								btnsendrequest.setVisibility(View.VISIBLE);
							} else {
								requesterPhone.setText(mItems.get(position)
										.getRequestPhone().toString());
								btnCallNow.setVisibility(View.VISIBLE);
								btnsendsms.setVisibility(View.VISIBLE);
								btnsendrequest.setVisibility(View.GONE);
							}
						}

						if (mItems.get(position).getRequestAddress2()
								.toString().equals("null")) {
							requesterLookinAround.setText(mContext
									.getResources().getString(
											R.string.notavailable));
						} else {
							requesterLookinAround.setText(mItems.get(position)
									.getRequestAddress2().toString());
						}

						if (mItems.get(position).getRequestAddress1()
								.toString().equals("null")) {
							requesterAddress.setText(mContext.getResources()
									.getString(R.string.notavailable));
						} else {
							requesterAddress.setText(mItems.get(position)
									.getRequestAddress1().toString());
						}

					}

					// Listeners are replaced on each detail open, so call and SMS always act on
					// the item opened last.
					btnCallNow.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {

							System.out.println("Sending call:...");
							Log.d("Sending call:...", "");

							String number = "tel:" + mItems.get(position)
									.getRequestPhone().toString();

							// ACTION_CALL starts the call directly rather than opening the dialer,
							// which on Android needs the call-phone permission.
							Intent callIntent = new Intent(
									Intent.ACTION_CALL, Uri.parse(number));
							mContext.startActivity(callIntent);

						}
					});

					btnsendsms.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							System.out.println("Sending Message:...");

							final View layout = ((LayoutInflater) mContext
									.getApplicationContext().getSystemService(
											Context.LAYOUT_INFLATER_SERVICE))
									.inflate(R.layout.custom_smssend_layout,
											null);
							final Dialog dialog = new Dialog(mContext);

							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							// Not cancelable, so the dialog closes only through its OK or Cancel
							// buttons.
							dialog.setCancelable(false);
							dialog.setContentView(layout);

							Button ok = (Button) layout
									.findViewById(R.id.button1);
							Button cancel = (Button) layout
									.findViewById(R.id.cancel);
							if (userIdentification.equals("RECIVER")) {

								ok.setBackgroundResource(R.drawable.greenbtn_bg);
								cancel.setBackgroundResource(R.drawable.greenbtn_bg);

							} else if (userIdentification.equals("DONOR")) {

								ok.setBackgroundResource(R.drawable.redbtn_bg);
								cancel.setBackgroundResource(R.drawable.redbtn_bg);

							}

							TextView txt = (TextView) layout
									.findViewById(R.id.textView1);
							txt.setText(mContext.getResources().getString(
									R.string.sms_send));

							ok.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									// Dismisses before sending, and passes the item's phone, the
									// blood group and the user type to the SMS helper.
									dialog.dismiss();
									new SendindAndDeletingSms().SendingSms(
											mContext, mItems.get(position)
													.getRequestPhone()
													.toString(), group,
											userIdentification);
								}
							});

							cancel.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									dialog.dismiss();
								}
							});
							dialog.show();

						}
					});

				}
			});

			// Set again on every row bind, so the last bound row's listener wins. The position it
			// captures only appears in log output; the receiver id comes from textuser_id at click
			// time.
			btnsendrequest.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					System.out.println("position:" + position);
					System.out.println("senderid:" + senderid);
					System.out.println("receiverid:"
							+ textuser_id.getText().toString());

					System.out.println("group:" + group);

					try {
						// Runs as an async task that reports back to this adapter through the
						// onTaskComplete overloads.
						PostSpecificNotification c = new PostSpecificNotification(
								mContext, RequestListAdapter.this, group,
								textuser_id.getText().toString(), token);
						c.execute();

					} catch (Exception ex) {
						System.out.println("error:" + ex.getMessage());
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Outside the try, so it fires even when row binding failed. It fires each time the last
		// position is bound while hasMore is true, so scrolling back to the end can fire it again.
		if((RequestNearDonor.hasMore)&&(position == mItems.size()-1) )
			mAutoLoadListener.onAutoLoadEventFire() ;

		return v;
	}

	/**
	 * Receiver id shown in the detail panel; it is the only link between the opened item and the
	 * send-request action.
	 */
	TextView textuser_id;

	/**
	 * Left empty; only the single-string overload reacts to a result.
	 */
	@Override
	public void onTaskComplete(List<HashMap<String, String>> result, String type) {

	}

	@Override
	public void onTaskComplete(String result, String type) {

	}

	/**
	 * result must be non-null. Only the exact text "Server not responding" is treated as failure,
	 * and any other text shows the request-sent dialog.
	 */
	@Override
	public void onTaskComplete(String result) {

		if (result.equals("Server not responding")) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mContext);
			alertDialogBuilder.setTitle(mContext.getResources().getString(
					R.string.attention));
			alertDialogBuilder.setMessage(mContext.getResources().getString(
					R.string.servernotresponding));
			alertDialogBuilder.setPositiveButton(
					mContext.getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Goes back to HomePage and finishes the current screen; the cast
							// needs mContext to be an Activity, otherwise it throws.
							Intent intent = new Intent(mContext, HomePage.class);
							mContext.startActivity(intent);
							Activity activity = (Activity) mContext;
							activity.finish();
						}
					});
			// Showing Alert Message
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

		} else {
			
			
			System.out.println("djeje"+result);
			final View layout = ((LayoutInflater) mContext
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.custom_message_layout, null);
			final Dialog dialog = new Dialog(mContext);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.setContentView(layout);

			Button ok = (Button) layout.findViewById(R.id.button1);
			if (userIdentification.equals("RECIVER")) {
				ok.setBackgroundResource(R.drawable.greenbtn_bg);
			} else if (userIdentification.equals("DONOR")) {
				ok.setBackgroundResource(R.drawable.redbtn_bg);
			}
			TextView txt = (TextView) layout.findViewById(R.id.textView1);
			txt.setText(mContext.getResources().getString(R.string.request_send));
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});

			dialog.show();

		}
	}
	
	/**
	 * Implemented by the owner to load the next page when the last row is bound while more results
	 * remain.
	 */
	public interface AutoLoad {
		void onAutoLoadEventFire();
	}
		 
}

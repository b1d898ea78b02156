/*
 * Inflated from XML, it shows the rows of the shared SmsListenerService.gContactPageData list in a
 * ListView and routes taps into a conversation. The adapter is built in the constructor over that
 * live list, which also becomes mItemList. Refreshing the page only needs that list refilled in
 * place, followed by updateContactPage. A tap on a contact with several numbers opens
 * ContactNumberSelect; otherwise the single number goes into the global chat data together with a
 * conversation guid from the local database, and ChatListActivity starts. setWearAdapter must be
 * called before such a tap, because the guid lookup uses that adapter.
 */
package net.brasatia.touchone.touchonemessaging;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.brasatia.touchone.touchonemessaging.SupportClasses.WearSmsConstants;
import net.brasatia.touchone.touchonemessaging.WearDbHelpers.LocalCommunicator;
import net.brasatia.touchone.touchonemessaging.WearDbHelpers.WearDbAdapter;

/**
 * This is the display page which contains the favorite persons and recent call.
 * */
public class ContactPage extends LinearLayout {
    /**
     * Same list object the adapter wraps; it is assigned by MyFavoriteAdapter's constructor, not
     * here.
     */
    private List<ContactPageItem> mItemList;
    private ListView mFavoriteAndRecentContactListView = null;
    private Context mContext;
    private final MyFavoriteAdapter mFavoriteAdapter;
    private WearDbAdapter mWearDbAdapter;

    /**
     * Constructor used by layout inflation; the ListView child does not exist yet, so only the
     * adapter is created here and the wiring waits for onFinishInflate.
     */
    public ContactPage(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        mFavoriteAdapter = new MyFavoriteAdapter(context, SmsListenerService.gContactPageData.getContactPageItemList());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mFavoriteAndRecentContactListView = (ListView) findViewById(R.id.favorite_list_view);
        mFavoriteAndRecentContactListView.setAdapter(mFavoriteAdapter);
        mFavoriteAndRecentContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mItemList directly and matches the adapter's rows because both
                // use the same list.
                if (mItemList.get(position).getContactNumberList().size() > 1) {
                    // Both mode extras are "MainContact", so ContactNumberSelect runs in chat-list
                    // mode and does not finish SearchActivity.
                    Intent gotoNumberSelect = new Intent("net.brasatia.touchone.touchonemessaging.ContactNumberSelect");
                    gotoNumberSelect.putExtra("candidate_phone_numbers", mItemList.get(position).getContactNumberList());
                    gotoNumberSelect.putExtra("candidate_normalized_numbers", mItemList.get(position).getNormalizedNumberList());
                    gotoNumberSelect.putExtra("candidate_name", mItemList.get(position).getContactName());
                    gotoNumberSelect.putExtra("CNCType", "MainContact");
                    gotoNumberSelect.putExtra("SRPageType", "MainContact");
                    mContext.startActivity(gotoNumberSelect);
                } else {
                    // Single-number path: index 0 of the parallel raw and normalized lists is
                    // used.
                    String phoneNumber = mItemList.get(position).getContactNumberList().get(0);
                    String normalizedNumber = mItemList.get(position).getNormalizedNumberList().get(0);
                    String displayName = mItemList.get(position).getContactName();
                    SmsListenerService.gChatListData.setPhoneNumber(phoneNumber);
                    SmsListenerService.gChatListData.setDisplayName(displayName);
                    String conversationGuid = LocalCommunicator.retrieveConversationGuid(mWearDbAdapter, phoneNumber, normalizedNumber);
                    SmsListenerService.gChatListData.setConversationGuid(conversationGuid);
                    Intent gotoChatListActivity = new Intent("net.brasatia.touchone.touchonemessaging.ChatListActivity");
                    mContext.startActivity(gotoChatListActivity);
                }
            }
        });
    }

    /**
     * Notify mFavoriteAdapter update page
     * */
    public void updateContactPage() {
        // Only redraws; the data must already have been reloaded into the shared list.
        mFavoriteAdapter.notifyDataSetChanged();
    }

    public void setWearAdapter(WearDbAdapter wearDbAdapter) {
        mWearDbAdapter = wearDbAdapter;
    }

    /**
     * ListAdapter, show contacts which include favorite and recent calls.
     * */
    private class MyFavoriteAdapter extends ArrayAdapter<ContactPageItem> {
        private final Context mContext;

        public MyFavoriteAdapter(Context context, List<ContactPageItem> itemList) {
            // The -1 resource id is never used for inflation, because getView is overridden and
            // inflates its own layouts.
            super(context, -1, itemList);

            mContext = context;
            // Hands the backing list to the outer class, where the click listener reads it.
            mItemList = itemList;
        }

        /**
         * A new row is inflated on every call and convertView is not reused, so each row starts
         * from the layout defaults; a favorite without a photo keeps whatever image the layout
         * sets.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)  mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView;
            float textSizeFactor = 0.7f;
            // Round and MOTO360 shapes share the round row layout with text at half the row
            // height; other shapes use 70%.
            if (WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_ROUND) {
                rowView = inflater.inflate(R.layout.favorite_item_round, parent, false);
                textSizeFactor = 0.5f;
            } else if (WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_MOTO360) {
                rowView = inflater.inflate(R.layout.favorite_item_round, parent, false);
                textSizeFactor = 0.5f;
            } else {
                rowView = inflater.inflate(R.layout.favorite_item, parent, false);
            }
            // Five rows fill the list height. For example, a 320 px list gives 64 px rows, with 32
            // px text on round screens or 44.8 px elsewhere; a list with no height yet gives
            // zero-height rows.
            int rowHeight = mFavoriteAndRecentContactListView.getHeight() / 5;
            ViewGroup.LayoutParams params = rowView.getLayoutParams();
            params.height = rowHeight;
            rowView.setLayoutParams(params);

            TextView contactName = (TextView) rowView.findViewById(R.id.list_favorite_contact_item);
            ImageView headPortrait = (ImageView) rowView.findViewById(R.id.favorite_list_image_head);
            contactName.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * textSizeFactor);

            // A recent call without a name falls back to its one phone number; favorites always
            // show the display name.
            if (mItemList.get(position).isRecentCall()) {
                if (mItemList.get(position).hasName()) {
                    contactName.setText(mItemList.get(position).getContactName());
                } else {
                    contactName.setText(mItemList.get(position).getContactNumberList().get(0));
                }
            } else {
                contactName.setText(mItemList.get(position).getContactName());
            }

            // The photo is first cropped to a circle, then scaled to a fixed 50x50 pixels with
            // filtering.
            if (mItemList.get(position).hasPhoto() && mItemList.get(position).getPhoto() != null) {
                headPortrait.setImageBitmap(
                        Bitmap.createScaledBitmap(changeToRound(mItemList.get(position).getPhoto()), 50, 50, true));
            } else{
                if (mItemList.get(position).isRecentCall()) {
                    headPortrait.setImageResource(R.drawable.default_recent_call_img);
                }
            }

            return rowView;
        }

        /**
         * Crops the centered square of the bitmap and masks it to a circle. Example: a 100x60
         * photo gives radius 30 and clip 20, so the source rect spans 20..80 by 0..60 and is drawn
         * into a 60x60 output.
         */
        private Bitmap changeToRound(Bitmap cur) {
            Bitmap output;
            Rect src;
            Rect dst;

            int width = cur.getWidth();
            int height = cur.getHeight();

            int roundPx;
            float left, top, right, bottom, dstLeft, dstTop, dstRight, dstBottom;
            // Portrait or square images keep their top square, and landscape images keep their
            // horizontal middle; either way the output side is the shorter edge.
            if (width <= height) {
                roundPx = width / 2;
                top = 0;
                bottom = width;
                left = 0;
                right = width;
                height = width;
                dstLeft = 0;
                dstTop = 0;
                dstRight = width;
                dstBottom = width;
            } else {
                roundPx = height / 2;

                float clip = (width - height) / 2;
                left = clip;
                right = width - clip;
                top = 0;
                bottom = height;
                width = height;
                dstLeft = 0;
                dstTop = 0;
                dstRight = height;
                dstBottom = height;
            }

            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Paint backPaint = new Paint();

            src = new Rect((int)left, (int)top, (int)right, (int)bottom);
            dst = new Rect((int)dstLeft, (int)dstTop, (int)dstRight, (int)dstBottom);
            RectF rectF = new RectF(dst);

            backPaint.setAntiAlias(true);
            backPaint.setFilterBitmap(true);
            canvas.drawARGB(0, 0, 0, 0);
            backPaint.setColor(0xff424242);
            // A rounded rect whose corner radius is half its side is a circle; it is drawn first
            // to serve as the mask.
            canvas.drawRoundRect(rectF, roundPx, roundPx, backPaint);
            // SRC_IN keeps photo pixels only where the circle was drawn, leaving the corners
            // transparent from the cleared canvas.
            backPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(cur, src, dst, backPaint);

            return output;
        }
    }
}

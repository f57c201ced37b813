/*
 * Shows a list of strings in a PopupListView attached to an anchor view and reports choices to a
 * ListPopupController. tryShow builds a fresh popup, adapter and width, and registers this object
 * as the dismiss, item-click and key listener, plus a global layout listener on the anchor.
 * onGlobalLayout closes the popup once the anchor is hidden. onDismiss drops the popup, tells the
 * controller and removes the layout listener, so show and dismiss can repeat.
 */
package alice;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.tencent.qqpimsecure.plugin.alice.R;

import java.util.List;

import tcs.DimenUtils;

import uilib.components.QTextView;

public class ListPopup implements View.OnKeyListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener {

    /**
     * items is the controller's list itself, not a copy. The width bounds are fixed here: a
     * minimum of 140 dp and a maximum of half the screen's current pixel width.
     */
    public ListPopup(Context context, List<String> items, View anchorView,
                     ListPopupController listener) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.anchorView = anchorView;
        this.listener = listener;

        Resources resources = context.getResources();
        minWidth = DimenUtils.dpToPx(mContext, 140.0F);
        maxWidth = resources.getDisplayMetrics().widthPixels / 2;
    }

    public void show() {
        tryShow();
    }

    /**
     * Each call closes a popup still showing and builds a fresh one. It returns false, and nothing
     * is shown, when there is no anchor.
     */
    public boolean tryShow() {
        dismiss();
        popupWindow = new PopupListView(mContext);
        popupWindow.setBackgroundResource(R.drawable.ab);
        popupWindow.setArrowResource(R.drawable.a0);
        popupWindow
                .setOnDismissListener(this);
        popupWindow.setOnItemClickListener(this);

        adapter = new ItemAdapter();
        popupWindow.setAdapter(adapter);
        popupWindow.setModal(true);

        View anchor = anchorView;
        if (anchor != null) {
            // onDismiss resets viewTreeObserver to null, so the layout listener is added again
            // after each dismissal, but not while one is held.
            boolean observe = viewTreeObserver == null;
            viewTreeObserver = anchor.getViewTreeObserver();

            // 仅在首次显示时注册布局监听
            if (observe) {
                viewTreeObserver.addOnGlobalLayoutListener(this);
            }

            popupWindow.setAnchorView(anchor);
            popupWindow.setVerticalOffset(-1 * anchor.getHeight());
            // Clamps the widest item. With minWidth 420 and maxWidth 540, a 300-wide item gives
            // 420 and a 700-wide one gives 540. If maxWidth is below minWidth, minWidth wins.
            popupWindow.setContentWidth(Math.max(minWidth,
                    Math.min(measureContentWidth(adapter), maxWidth)));

            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

            popupWindow.show();
            popupWindow.getListView().setOnKeyListener(this);

            return true;
        }

        return false;
    }

    public void dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Nulling the reference first makes isShowing false during the controller callback and for
        // later dismiss calls.
        popupWindow = null;
        listener.notifyDismiss();

        if (viewTreeObserver != null) {
            // A dead observer cannot be used, so a live one is fetched from the anchor before the
            // listener is removed.
            if (!viewTreeObserver.isAlive()) {
                viewTreeObserver = anchorView.getViewTreeObserver();
            }

            viewTreeObserver.removeGlobalOnLayoutListener(this);
            viewTreeObserver = null;
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The listener's return value is ignored, and dismissal follows regardless.
        listener.notifyItemSelected(position);
        dismiss();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;

        // Only the release of the MENU key is handled and consumed. Other keys, and the key press
        // itself, pass through.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                dismiss();
                result = true;
            }
        }

        return result;
    }

    private int measureContentWidth( ListAdapter adapter ) {
        int width = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED);
        int itemCount = adapter.getCount();
        int itemType = 0;
        View itemView = null;

        for ( int i = 0 ; i < itemCount; i++ ) {
            int positionType = adapter.getItemViewType( i );
            // A view is reused as convertView only while the view type is unchanged. With
            // BaseAdapter's default single type, the view is reused throughout.
            if ( positionType != itemType ) {
                itemView = null ;
                itemType = positionType ;
            }
            // The kept FrameLayout serves only as the parent handed to getView for inflating rows.
            // An empty list never creates it and returns 0, leaving the width at minWidth.
            if ( null == frameLayout ) {
                frameLayout = new FrameLayout( mContext );
            }

            itemView = adapter.getView( i , itemView , frameLayout );
            itemView.measure( widthSpec , heightSpec );

            int viewWidth = itemView.getMeasuredWidth();
            width = Math.max( width ,viewWidth );
        }

        return width;
    }

    @Override
    public void onGlobalLayout() {
        if (isShowing()) {
            View anchor = anchorView;
            // isShown is false when the anchor or an ancestor is not visible, or when the anchor
            // is detached. The popup then closes; otherwise show is called again.
            if (anchor == null || !anchor.isShown()) {
                dismiss();
            } else if (isShowing()) {
                popupWindow.show();
            }
        }
    }

    private ItemAdapter adapter;
    private class ItemAdapter extends BaseAdapter {
        public ItemAdapter() {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public String getItemText(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int i) {
            return getItemText(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView != null) {
                view = convertView;
            } else {
                view = inflater.inflate(R.layout.a2, parent, false);
            }

            QTextView titleTv = view.findViewById(R.id.ao);
            titleTv.setText(getItemText(position));

            return view;
        }
    }

    private ViewGroup frameLayout;

    private Context mContext;
    private ListPopupController listener;
    private PopupListView popupWindow;
    private List<String> items;
    private LayoutInflater inflater;
    private int minWidth;
    private int maxWidth;

    private ViewTreeObserver viewTreeObserver;
    private View anchorView;
}

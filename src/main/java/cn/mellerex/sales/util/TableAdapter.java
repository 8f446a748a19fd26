/*
 * Shows rows of String arrays in a filterable single-selection list. Each row has a title built
 * from elements 1 and 2, and either an edit field or a radio button, both tied to element 3,
 * chosen by the type code "1" or "2". Text typed into a row is written back into element 3 of the
 * matching array. A radio tap marks one id "true" and all others "false", then posts message 1002
 * with the chosen array to the Handler. The adapter installs itself as the base class's compare
 * filter, and handle either searches name, code and bar code or collects every row under a product
 * type and its descendant types.
 */
package cn.mellerex.sales.util;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.waiqin.android.workassistcommon.dto.ProductType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableAdapter extends SingleSelectionAdapter<String[]> implements SingleSelectionAdapter.CompareFilter<String[]> {

    /**
     * Selects the filter used by handle: CONTAINS for text search, BELONG for product type
     * membership.
     */
    public enum CompareType {
        CONTAINS, BELONG
    }

    private CompareType ct = CompareType.CONTAINS;
    private boolean mEditable = true;
    private Handler handler;
    private String type;
    /**
     * After any radio tap it holds exactly one entry, the tapped id mapped to true.
     */
    private Map<String, Boolean> mSelectedMap = new HashMap<String, Boolean>();

    public TableAdapter(Context context, int resource, int textViewResourceId, List<String[]> objects, Handler handler, String type) {
        super(context, resource, textViewResourceId, objects);
        // Pointing the base class's filter hook at this adapter routes its filtering through
        // handle.
        mCompareFilter = this;
        this.handler = handler;
        this.type = type;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final String[] dataItem = mObjects.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
            holder = new ViewHolder();
            holder.ivTitle = (TextView) convertView.findViewById(R.id.ivTitle);
            holder.etValue = (EditText) convertView.findViewById(R.id.etValue);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
            convertView.setTag(holder);

            // mEditable is read only when a row is inflated, so setEditable changes rows created
            // after the call, not ones already built and recycled.
            if (mEditable) {
                // The watcher keeps the holder it was built with, so each change is matched
                // against whatever id and title that holder has at that moment.
                holder.etValue.addTextChangedListener(new MyTextWatcher(holder){
                    @Override
                    public void onTextChanged(CharSequence s, ViewHolder viewHolder) {
                        notifyDataChanged(s, viewHolder);
                    }
                });
            }
            else {
                // A read-only field cannot be focused or clicked, and the listeners below hide the
                // soft keyboard if it gets focus or a touch anyway.
                holder.etValue.setEnabled(false);
                holder.etValue.setFocusable(false);
                holder.etValue.clearFocus();
                holder.etValue.setSingleLine(true);
                holder.etValue.setClickable(false);
                holder.etValue.setEllipsize(null);
                holder.etValue.setOnFocusChangeListener(focus_listener_noIM);
                holder.etValue.setOnTouchListener(touch_listener_noIM);
            }
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Id and title are set before the text so that, when setText fires the watcher, it finds
        // this row's own array and writes back the same value.
        holder.id = dataItem[0];
        // Element 2 is appended directly to element 1; notifyDataChanged later cuts the title at
        // its first "(", so "Milk" and "(box)" give "Milk(box)" and then "Milk" again.
        holder.ivTitle.setText(dataItem[1] + dataItem[2]);
        holder.etValue.setText(dataItem[3]);

        // A new listener is set on each bind; it reads the row array from the button's tag, set
        // below, so it acts on the row bound most recently.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb = ((RadioButton) v);
                String [] item = (String []) rb.getTag();
                // The map is reset, and only arrays whose element 0 equals the tapped id get
                // "true", so several arrays sharing one id are all marked.
                mSelectedMap.clear();
                mSelectedMap.put(item[0], true);
                DebugLog.d("item[0]="+item[0]);
                // Logs every element of every displayed row, for debugging only.
                for (int i = 0; i < mObjects.size(); i++) {
                    String [] str = mObjects.get(i);
                    for (int j=0; j< str.length; j++) {
                        DebugLog.i("LH:mObjects:"+String.valueOf(i)+","+String.valueOf(j)+"="+ str[j]);
                    }
                }
                // Element 3 doubles as the checked flag, and the rebinding after
                // notifyDataSetChanged reads it to check or uncheck each radio button.
                for (String [] obj : mObjects) {
                    if (obj[0].equals(item[0]))
                        obj[3] = "true";
                    else
                        obj[3] = "false";
                }
                TableAdapter.this.notifyDataSetChanged();
                // The Handler receives what 1002, with the tapped row's array in obj.
                Message msg = new Message();
                msg.what = 1002;
                msg.obj = item;
                handler.sendMessage(msg);
            }
        });

        // Type "2" shows only the radio button and type "1" only the edit field; other codes keep
        // the visibility the layout or a recycled row already had.
        if (type.equals("2")) { //单选
            holder.etValue.setVisibility(View.GONE);
            holder.radioButton.setVisibility(View.VISIBLE);
        } else if (type.equals("1")) {
            holder.etValue.setVisibility(View.VISIBLE);
            holder.radioButton.setVisibility(View.GONE);
        }
        holder.radioButton.setId(position);
        holder.radioButton.setTag(dataItem);
        // Element 3 values other than "true" or "false", such as typed numbers, leave the radio's
        // checked state unchanged.
        if(dataItem[3].equals("true")){
            holder.radioButton.setChecked(true);

        }else if(dataItem[3].equals("false")){
            holder.radioButton.setChecked(false);
        }
        return convertView;
    }

    /**
     * The first change a holder sees comes from the setText of its first bind; it is skipped and
     * only sets refresh. Later changes go to the first array whose element 0 equals the holder id
     * and whose element 1 equals the title before its first "(", and with no match the data stays
     * unchanged.
     */
    private void notifyDataChanged(CharSequence value, ViewHolder viewHolder) {
        if (viewHolder.refresh) {
            int size = mObjects.size();
            String id = viewHolder.id;
            String title = viewHolder.ivTitle.getText().toString();
            title = title.substring(0, title.indexOf("("));
            for (int i = 0; i < size; i++) {
                String[] temp = mObjects.get(i);
                if (id.equals(temp[0]) && title.equals(temp[1])) {
                    temp[3] = value.toString();
                    break;
                }
            }
        }
        else {
            viewHolder.refresh = true;
        }
    }

    /**
     * Dispatches on the compare type chosen through setCompareType, which starts as CONTAINS.
     */
    @Override
    public ArrayList<String[]> handle(String mPrefix) {
        ArrayList<String[]> result = null;
        switch (ct) {
            case CONTAINS:
                result = contains(mPrefix);
                break;
            case BELONG:
                result = belong(mPrefix);
                break;
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<String[]> contains(String mPrefix) {
        // Example: the filter "MI" becomes "mi" and keeps a row named "Milk" as well as a row
        // whose bar code contains "mi".
        String _subString = mPrefix.toLowerCase();

        // The search ignores case for the name, code and bar code.
        int count = mOriginalValues.size();
        ArrayList<String[]> newValues = new ArrayList<String[]>(count);

        for (int i = 0; i < count; i++) {
            final String[] srcObj = mOriginalValues.get(i);
            final String name = srcObj[1].toLowerCase();
            String code = "", barCode = "";
            // Rows with fewer than five or six elements get an empty code or bar code, which
            // matches only an empty filter.
            if (srcObj.length >= 5) {
                code = srcObj[4];
                if (srcObj.length >= 6) {
                    barCode = srcObj[5];
                }
            }
            if (name.contains(_subString) || code.toLowerCase().contains(_subString) || barCode.toLowerCase().contains(_subString)) {
                newValues.add(srcObj);
            }
        }
        return newValues;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<String[]> belong(String mPrefix) {
        ArrayList<String[]> fv;
        // Type id "-1" means every type and returns mOriginalValues itself, not a copy.
        if ("-1".equals(mPrefix)) {
            fv = mOriginalValues;
        } else {
            fv = getLoopSubProductList(mPrefix);
        }
        return fv;
    }

    /**
     * Gathers rows whose element 6 equals the type id, then recurses into each child type returned
     * by DefindV.productMgr and appends that subtree's rows after the direct ones. Example: type A
     * with child B gives A's own rows, then B's rows, then those of B's children.
     */
    private ArrayList<String[]> getLoopSubProductList(final String currTypeId) {
        int count = mOriginalValues.size();
        ArrayList<String[]> newValues = new ArrayList<String[]>(count);
        for (String[] obj : mOriginalValues) {
            if (obj[6].equals(currTypeId)) {
                newValues.add(obj);
            }
        }
        List<ProductType> ptList = DefindV.productMgr.getTypeByParentID(currTypeId);
        for (ProductType pt : ptList) {
            ArrayList<String[]> tmpList2 = getLoopSubProductList(pt.id);
            newValues.addAll(tmpList2);
        }

        return newValues;
    }

    /**
     * Per-row state; the text watcher passes it to notifyDataChanged, which reads id and refresh.
     */
    class ViewHolder {
        TextView ivTitle;
        EditText etValue;
        RadioButton radioButton;
        String id = "";
        Boolean refresh = false;

    }

    public void setCompareType(CompareType ct) {
        this.ct = ct;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    /**
     * Adapts TextWatcher to a callback that also gets the holder passed to the constructor; the
     * other two callbacks do nothing.
     */
    public static abstract class MyTextWatcher implements TextWatcher {
        private ViewHolder mViewHolder;

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextChanged(s, mViewHolder);
        }

        public abstract void onTextChanged(CharSequence s, ViewHolder viewHolder);

        public MyTextWatcher(ViewHolder holder) {
            mViewHolder = holder;
        }
    }

    /**
     * Shared by every read-only field; it hides the keyboard as soon as the field gains focus.
     */
    private View.OnFocusChangeListener focus_listener_noIM = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                hideIM(v);
            }
        }
    };
    private View.OnTouchListener touch_listener_noIM = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideIM(v);
            }
            // Returning false leaves the touch unconsumed, so the view's normal handling still
            // runs after the keyboard is hidden.
            return false;
        }
    };

    /**
     * Does nothing when the view has no window token, and any exception from the input method
     * service is swallowed.
     */
    private void hideIM(View edt) {
        try {
            InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = edt.getWindowToken();
            if (windowToken != null) {
                im.hideSoftInputFromWindow(windowToken, 0);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Replaces the displayed list only; no redraw is requested here.
     */
    public void setMObjects(List<String[]> list) {
        mObjects = list;
    }

    public List<String[]> getMObjects() {
        return mObjects;
    }
}

/*
 * Shows banks as rows of "initial  name"; tapping a row puts that bank's name and code into the
 * hosting activity's result and finishes the activity. The context must be that Activity, because
 * the click handler casts it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 银行列表适配器：点击一行即把所选银行返回给打开列表的页面。
 */
public class BankListAdapter extends BaseAdapter {

    private final Context context;
    private final List<BankInfo> bankList;

    public BankListAdapter(Context context, List<BankInfo> bankList) {
        this.context = context;
        this.bankList = bankList;
    }

    @Override
    public int getCount() {
        return bankList.size();
    }

    @Override
    public Object getItem(int position) {
        return bankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows skip inflation; only the text and the listener are rebound.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        final BankInfo bankInfo = bankList.get(position);
        TextView nameView = (TextView) convertView.findViewById(android.R.id.text1);
        nameView.setText(bankInfo.getInitial() + "  " + bankInfo.getName());
        // The listener is set on each bind so a recycled row returns the bank now at its position,
        // not the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = (Activity) context;
                Intent intent = new Intent();
                // The opening screen reads the choice from the extras "bankName" and "bankCode".
                intent.putExtra("bankName", bankInfo.getName());
                intent.putExtra("bankCode", bankInfo.getCode());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        return convertView;
    }
}

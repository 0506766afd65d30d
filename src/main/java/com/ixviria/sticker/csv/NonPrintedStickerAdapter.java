/*
 * Feeds a ListView with PrintedStickerData rows, showing for each one a serial number, carton
 * number, sticker text and a printed flag. getView inflates the given layout only when no recycled
 * view is offered, and caches that view's four TextViews in a StickerHolder stored as its tag.
 * Recycled rows reuse the holder, so findViewById runs once per inflated view and not on every
 * bind.
 */
package com.ixviria.sticker.csv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixviria.sticker.R;

import java.util.List;

public class NonPrintedStickerAdapter extends BaseAdapter
{
    private Context ctx;
    private int layout;
    private LayoutInflater inflater;
    private List<PrintedStickerData> list;

    public NonPrintedStickerAdapter(Context ctx, int layout, List<PrintedStickerData> list)
    {
        this.ctx	   = ctx;
        this.layout    = layout;
        this.list	   = list;
        // The inflater is built once from the constructor context and used for every new row.
        inflater 	   = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        StickerHolder holder;
        if(convertView == null)
        {
            // Passing parent with false gives the row the parent's layout params without attaching
            // it; the ListView attaches it itself.
            convertView = inflater.inflate(layout, parent, false);
            holder = new StickerHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (StickerHolder) convertView.getTag();
        }

        PrintedStickerData data = list.get(position);

        // The serial is position + 1, so numbering follows the list order, not a stored value.
        holder.tvSno.setText((position+1)+"");
        holder.tvCartNo.setText(""+data.getCartno());
        holder.tvSticker.setText(data.getSticker());
        // "yes" and "no" are matched in any case and shown as Y or N; any other value is shown
        // unchanged.
        if(data.getIsprint().equalsIgnoreCase("yes"))
            holder.tvPrint.setText("Y");
        else if(data.getIsprint().equalsIgnoreCase("no"))
            holder.tvPrint.setText("N");
        else
            holder.tvPrint.setText(data.getIsprint());

        return convertView;
    }

    /**
     * Caches the row's four TextViews so a recycled row can be rebound without new lookups.
     */
    public class StickerHolder
    {
        private TextView tvSno;
        private TextView tvCartNo;
        private TextView tvSticker;
        private TextView tvPrint;

        public StickerHolder(View v)
        {
            tvSno       = (TextView) v.findViewById(R.id.tvSno);
            tvCartNo    = (TextView) v.findViewById(R.id.tvCartNo);
            tvSticker   = (TextView) v.findViewById(R.id.tvSticker);
            tvPrint     = (TextView) v.findViewById(R.id.tvIsPrinted);
        }
    }
}

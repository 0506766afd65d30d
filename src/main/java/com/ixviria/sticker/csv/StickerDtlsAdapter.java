/*
 * Binds a list of PrintData to a list view, one row per entry showing a serial number, the
 * waybill, and its printed and total counts. Recycled row views carry a StickerHolder in their
 * tag, so the child views are looked up only once per inflated row.
 */
package com.ixviria.sticker.csv;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixviria.sticker.R;
import com.ixviria.sticker.db.DatabaseOperations;

import java.util.List;

public class StickerDtlsAdapter extends BaseAdapter {

    private Context ctx;
    private int layout;
    private List<PrintData> list;
    private AlertDialog dig;
    private LayoutInflater inflater;
    private DatabaseOperations oprs;

    public StickerDtlsAdapter(Context ctx,int layout,List<PrintData> list){
        this.ctx=ctx;
        this.layout=layout;
        this.list=list;
        inflater=LayoutInflater.from(ctx);
        oprs=new DatabaseOperations(ctx);
    }


    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Rows can't be fetched back through the adapter: getItem always returns null and every row id
     * is 0.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        StickerHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its holder
        // stored in its tag; otherwise the stored holder is reused.
        if(convertView==null){
            convertView=inflater.inflate(layout,parent,false);
            holder=new StickerHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(StickerHolder)convertView.getTag();
        }

        PrintData ship=list.get(position);

        // The serial number is the position plus one, so the first row shows 1.
        holder.tvSno.setText(""+(position+1));
        holder.tvWb.setText(ship.getWaybill());
        holder.tvPrint.setText(""+ship.getPrint());
        holder.tvTotal.setText(""+ship.getTotal());


        return convertView;
    }

    public class StickerHolder{

        private TextView tvSno,tvWb,tvPrint,tvTotal;

        public StickerHolder(View v){
            tvSno=(TextView)v.findViewById(R.id.tvSno);
            tvWb=(TextView)v.findViewById(R.id.tvWb);
            tvPrint=(TextView)v.findViewById(R.id.tvPrint);
            tvTotal=(TextView)v.findViewById(R.id.tvTotal);
        }

    }


}

/*
 * Lists the user's families by name, marks the current one, and reports taps by position. Bind
 * stores each row's index as its view tag, and the tap handler passes that index to the listener
 * set through setItemClickListener.
 */
package com.fenrevia.puleysmart.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.OnItemClickListener;
import com.fenrevia.puleysmart.model.Family;

import java.util.List;

public class MainFamilyAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Family> families;
    private OnItemClickListener onItemClickListener;

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public MainFamilyAdapter(Context context, List<Family> families) {
        this.context = context;
        this.families = families;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MainFamilyViewHolder(LayoutInflater.from(context).inflate(R.layout.main_family_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MainFamilyViewHolder viewHolder = (MainFamilyViewHolder)holder;
        Family family = families.get(position);
        // INVISIBLE rather than GONE keeps the mark's space, so names stay aligned whether or not
        // a row is current. The else branch also clears a mark left on a recycled holder.
        if(family.isCurrent()) {
            viewHolder.main_family_choose.setVisibility(View.VISIBLE);
        }else{
            viewHolder.main_family_choose.setVisibility(View.INVISIBLE);
        }
        viewHolder.main_family_name.setText(family.getName());
        viewHolder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return families.size();
    }

    class MainFamilyViewHolder extends  RecyclerView.ViewHolder{

        private ImageView main_family_choose;
        private TextView main_family_name;

        public MainFamilyViewHolder(@NonNull View itemView) {
            super(itemView);
            main_family_choose = itemView.findViewById(R.id.main_family_choose);
            main_family_name = itemView.findViewById(R.id.main_family_name);
            // The listener is read at tap time, so it may be set after the holders exist, but it
            // must be set before the first tap because it is not null-checked.
            itemView.setOnClickListener(v -> {
                onItemClickListener.onItemClick((int)itemView.getTag());
            });
        }
    }
}

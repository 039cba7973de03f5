/*
 * Binds MenuItemModel entries into the rows of a TopRightMenu popup list. Each row shows an
 * optional icon, its text and an optional divider. A click closes the menu and then passes the row
 * position to the registered listener. Each setter replaces one piece of state and rebinds every
 * row.
 */
package com.fenrevia.puleysmart.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.model.MenuItemModel;
import com.fenrevia.puleysmart.widget.TopRightMenu;

import java.util.List;

/**
 * 列表式的适配器
 */
public class TRMenuAdapter extends RecyclerView.Adapter<TRMenuAdapter.TRMViewHolder> {
    private Context mContext;
    private TopRightMenu mTopRightMenu;
    private List<MenuItemModel> menuItemList;
    /**
     * While this is null, clicking a row does nothing, and the menu is not dismissed either.
     */
    private TopRightMenu.OnMenuItemModelClickListener onMenuItemModelClickListener;
    private boolean showIcon;
    /**
     * False unless setItemDecoration is called, so dividers start hidden.
     */
    private boolean isItemDecoration;

    public TRMenuAdapter(Context mContext,TopRightMenu topRightMenu, List<MenuItemModel> menuItemList, boolean showIcon) {
        this.mContext = mContext;
        this.mTopRightMenu=topRightMenu;
        this.menuItemList = menuItemList;
        this.showIcon=showIcon;
    }

    /**
     * Keeps the given list reference rather than a copy; a null list gives zero rows.
     */
    public void setData(List<MenuItemModel> menuItemList) {
        this.menuItemList = menuItemList;
        this.notifyDataSetChanged();
    }

    public void setShowIcon(boolean showIcon){
        this.showIcon=showIcon;
        this.notifyDataSetChanged();
    }

    public void setItemDecoration(boolean isDecoration){
        this.isItemDecoration=isDecoration;
        this.notifyDataSetChanged();
    }

    @Override
    public TRMViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.trm_item_popup_menu_list, parent, false);
        return new TRMViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TRMViewHolder holder, int position) {
        MenuItemModel menuItemModel = menuItemList.get(position);

        if(showIcon) {
            int ivSrc=menuItemModel.getIcon();
            // A negative icon id is turned into 0, which leaves the view with no image.
            holder.icon.setImageResource(ivSrc<0?0:ivSrc);
            holder.icon.setVisibility(View.VISIBLE);
        }else {
            holder.icon.setVisibility(View.GONE);
            // Rows without an icon get a fixed padding on the text instead.
            holder.text.setPadding(10, 10,10,10);
        }

        if(isItemDecoration){
            // Every row except the last gets a divider; for example, with 4 items, positions 0 to
            // 2 show one.
            if(position<menuItemList.size()-1) {
                holder.divider.setVisibility(View.VISIBLE);
            }else{
                holder.divider.setVisibility(View.GONE);
            }
        }else{
            holder.divider.setVisibility(View.GONE);
        }
        holder.text.setText(menuItemModel.getText());

        // The position is captured when the row is bound, and that is the value the listener
        // receives.
        final int pos=holder.getAdapterPosition();
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onMenuItemModelClickListener!=null){
                    // The menu is dismissed before the listener runs.
                    mTopRightMenu.dismiss();
                    onMenuItemModelClickListener.onMenuItemModelClick(pos);
                }
            }
        });
    }


    /**
     * The pressed state is added first because a StateListDrawable uses the first state set that
     * matches, and the empty set matches any state. An id of -1 means no drawable for that state.
     */
    private StateListDrawable addStateDrawable(Context context, int idNormal, int idPressed) {
        StateListDrawable sd = new StateListDrawable();
        Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(idNormal);
        Drawable pressed = idPressed == -1 ? null : context.getResources().getDrawable(idPressed);
        sd.addState(new int[]{android.R.attr.state_pressed}, pressed);
        sd.addState(new int[]{}, normal);
        return sd;
    }

    @Override
    public int getItemCount() {
        return menuItemList == null ? 0 : menuItemList.size();
    }

    public void setOnMenuItemModelClickListener(TopRightMenu.OnMenuItemModelClickListener onMenuItemModelClickListener){
        this.onMenuItemModelClickListener=onMenuItemModelClickListener;
    }

    class TRMViewHolder extends RecyclerView.ViewHolder{
        ViewGroup container;
        ImageView icon;
        TextView text;
        View divider;
        TRMViewHolder(View itemView) {
            super(itemView);
            // The layout's root view is cast to ViewGroup, so the row layout must have a ViewGroup
            // at its root.
            container=(ViewGroup)itemView;
            icon=itemView.findViewById(R.id.trm_menu_item_icon);
            text=itemView.findViewById(R.id.trm_menu_item_text);
            divider=itemView.findViewById(R.id.divider);
        }
    }

}

/*
 * Shows a list of RecordInfo entries in a RecyclerView, each row with a name, a play/pause icon
 * and a delete icon that can be hidden. The adapter keeps the very list it is given and changes it
 * in place in addItems and removeItem. A play tap flips the record's isPlay flag, swaps the icon
 * and then reports to the Callback. A delete tap only reports, so the owner has to call removeItem
 * itself.
 */
package com.galsavan.pianopro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavan.pianopro.R;
import com.galsavan.pianopro.utils.RecordInfo;

import java.util.List;

/**
 * Adapter list item
 */
public class PlayListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Fixed at construction; clear uses it to choose between VISIBLE and GONE for the delete icon
     * in every row.
     */
    private boolean isShowDelete;
    /**
     * Same object the caller passed in, not a copy, so the caller sees every clear, addAll and
     * remove made here.
     */
    private List<RecordInfo> itemList;
    /**
     * May stay null; taps still toggle play state but nobody is told.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onPlayClick(int position, String name, boolean isPlay);
        void onDeleteClick(int position, String name);
    }

    public PlayListAdapter(List<RecordInfo> data, boolean isDelete){
        itemList = data;
        isShowDelete = isDelete;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Turns off reuse of this holder for other positions.
        holder.setIsRecyclable(false);
        holder.onBind(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.play_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Replaces all rows by clearing and refilling the shared list, then redrawing everything; if
     * items is that same list, clear empties it first and the adapter ends up empty.
     */
    public void addItems(List<RecordInfo> items) {
        itemList.clear();
        itemList.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * An index outside 0..size-1 makes List.remove throw; after a valid remove, later rows shift
     * down one position and all rows are rebound.
     */
    public void removeItem(int position) {
        itemList.remove(position);
        notifyDataSetChanged();
    }

    public class ViewHolder extends BaseViewHolder {
        TextView nameTV;
        ImageView playIv;
        ImageView deleteIv;
        public ViewHolder(View view) {
            super(view);

            nameTV = view.findViewById(R.id.name_tv);
            playIv = view.findViewById(R.id.play_iv);
            deleteIv = view.findViewById(R.id.delete_iv);

            deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        // Only reports position and name; the row stays until the owner calls
                        // removeItem.
                        callback.onDeleteClick(getCurrentPosition(), itemList.get(getCurrentPosition()).name);
                    }
                }
            });

            playIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is stored on the RecordInfo itself, so onBind shows the same icon
                    // if the row is bound again; e.g. isPlay false becomes true, pause_ic is shown
                    // and the callback gets true.
                    RecordInfo recordInfo = itemList.get(getCurrentPosition());
                    if (recordInfo.isPlay) {
                        recordInfo.isPlay = false;
                        playIv.setImageResource(R.drawable.play_ic);
                    } else {
                        recordInfo.isPlay = true;
                        playIv.setImageResource(R.drawable.pause_ic);
                    }

                    if (callback != null) {
                        callback.onPlayClick(getCurrentPosition(), recordInfo.name, recordInfo.isPlay);
                    }
                }
            });
        }

        @Override
        protected void clear() {
            nameTV.setText("-");
            if (isShowDelete) {
                deleteIv.setVisibility(View.VISIBLE);
            } else {
                deleteIv.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            // isPlay true shows pause_ic, false shows play_ic.
            RecordInfo datum = itemList.get(position);
            if(datum.isPlay) {
                playIv.setImageResource(R.drawable.pause_ic);
            } else {
                playIv.setImageResource(R.drawable.play_ic);
            }

            nameTV.setText(datum.name);
        }
    }
}

/*
 * RecyclerView version of the model adapter. Each holder wraps a view inflated from one layout and
 * cast to AdjustableModelView, and each bind hands that view the model at its position. Taps are
 * reported back with the model, not the position. The list passed in is kept as the same object,
 * so later changes to it appear once the caller notifies the adapter.
 */
package com.training.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.training.custom.view.AdjustableModelView;

import java.util.List;

public class AdjustableRecyclerModelAdapter<T> extends RecyclerView.Adapter<AdjustableRecyclerModelAdapter.ViewHolder> {
    private int layoutResId;
    private List<T> models;

    private OnItemClickListener<T> onItemClickListener;

    public AdjustableRecyclerModelAdapter(int layoutResId, List<T> models, OnItemClickListener<T> onItemClickListener) {
        this.layoutResId = layoutResId;
        this.models = models;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params without adding it to the parent. The layout's root must implement
        // AdjustableModelView, or the cast fails.
        AdjustableModelView<T> itemView = (AdjustableModelView<T>) LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.adjustableItemView.setModel(models.get(position));
        // The listener asks the holder for its position at tap time, as rows inserted or removed
        // above it since the bind shift it. A null click listener makes taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(models.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Keeps the row typed as AdjustableModelView, so each bind can call setModel without casting
     * itemView again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private AdjustableModelView adjustableItemView;

        public ViewHolder(AdjustableModelView adjustableItemView) {
            super((View) adjustableItemView);
            this.adjustableItemView = adjustableItemView;
        }

        public AdjustableModelView getAdjustableItemView() {
            return adjustableItemView;
        }
    }

    /**
     * Callback that receives the model of the tapped row.
     */
    public interface OnItemClickListener<M> {
        void onItemClick(M model);
    }
}

/*
 * Shows the flat list of tree nodes in a RecyclerView, one row per node from the tree_node_item
 * layout bound to that node. Each row is indented by its depth times the intrinsic width of the
 * badge drawable, so depth 2 with a 24-pixel badge gives a start padding of 48. When the list is
 * an ObservableList, a WeakAdapterObserver is registered on it so that insertions and removals
 * made by the view model reach the adapter.
 */
package mao.filebrowses.plugin.editor.tree;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mao.filebrowses.R;
import mao.filebrowses.binding.TreeNodeItemBinding;
import mao.filebrowses.viewmodel.WeakAdapterObserver;

public final class TreeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
    private List<TreeNode> nodes;

    private int indentWidth;

    private WeakAdapterObserver listCallback;

    public TreeAdapter (List<TreeNode> newNodes)
        {
        // nodes is still null in the constructor, so the removal branch cannot run here. A
        // non-null list is stored and observed. A null newNodes equals oldNodes, so nothing is set
        // and getItemCount returns 0.
        List<TreeNode> oldNodes = nodes;

        if (oldNodes != newNodes)
            {
            if (oldNodes instanceof ObservableList)
                {
                ((ObservableList) oldNodes).removeOnListChangedCallback(listCallback);
                }

            nodes = newNodes;

            if (nodes instanceof ObservableList)
                {
                if (listCallback == null)
                    {
                    listCallback = new WeakAdapterObserver(this);
                    }

                ((ObservableList) nodes).addOnListChangedCallback(listCallback);
                }

            notifyDataSetChanged();
            }
        }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
        {
        TreeNodeItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                                                        R.layout.tree_node_item, parent, false);

        // The indent unit is measured once, from the first inflated row, and reused for every row
        // after it.
        if (indentWidth == 0)
            {
            indentWidth = binding.badgeView.getDrawable().getIntrinsicWidth();
            }

        return new NodeViewHolder(binding);
        }

    @Override
    public final void onBindViewHolder (RecyclerView.ViewHolder holder, int position)
        {
        TreeNode node = nodes.get(holder.getAdapterPosition());

        holder.itemView.setPaddingRelative(node.depth * indentWidth, 0, 0, 0);

        NodeViewHolder nodeHolder = (NodeViewHolder) holder;
        nodeHolder.binding.setNode(node);
        nodeHolder.binding.executePendingBindings();
        }

    @Override
    public final int getItemViewType (int position)
        {
        // Every row uses the same layout, so its resource id serves as the single view type.
        return R.layout.tree_node_item;
        }

    @Override
    public final int getItemCount ()
        {
        return nodes == null ? 0 : nodes.size();
        }

    public static final class NodeViewHolder extends RecyclerView.ViewHolder
        {
        public TreeNodeItemBinding binding;

        NodeViewHolder (TreeNodeItemBinding binding)
            {
            super(binding.getRoot());
            this.binding = binding;
            }
        }
    }

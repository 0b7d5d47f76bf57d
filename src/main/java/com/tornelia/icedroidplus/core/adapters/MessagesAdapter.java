package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.domain.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The guest's messages; unread ones show an active status indicator.
 */
public class MessagesAdapter extends ListAdapter<Message, MessagesAdapter.MessageViewHolder> {

    public interface OnMessageClickListener {
        void onMessageClick(Message message);
    }

    private static final DiffUtil.ItemCallback<Message> DIFF = new DiffUtil.ItemCallback<Message>() {
        @Override
        public boolean areItemsTheSame(@NonNull Message oldItem, @NonNull Message newItem) {
            return Objects.equals(oldItem.messageId, newItem.messageId);
        }

        @Override
        public boolean areContentsTheSame(@NonNull Message oldItem, @NonNull Message newItem) {
            return Objects.equals(oldItem.messageStatus, newItem.messageStatus)
                    && Objects.equals(oldItem.messageSubject, newItem.messageSubject);
        }
    };

    private final Context context;
    private final OnMessageClickListener listener;

    public MessagesAdapter(Context context, OnMessageClickListener listener) {
        super(DIFF);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Hands over a copy, so a later change of the caller's list is diffed against this one; null
     * (no messages loaded yet) empties the list.
     */
    public void submitNewList(List<Message> messages) {
        submitList(messages == null ? null : new ArrayList<>(messages));
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.message_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        Message message = getItem(position);
        holder.status.setActivated(!"Read".equalsIgnoreCase(message.messageStatus));
        holder.subject.setText(message.messageSubject);
        holder.from.setText(message.messageFrom);
        holder.date.setText(message.sendDate);
        // The row's message is read at the tap: a row the list keeps over a refresh then hands on
        // the refreshed message, not the one it was bound with.
        holder.itemView.setOnClickListener(v -> listener.onMessageClick(getItem(holder.getBindingAdapterPosition())));
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final View status;
        final TextView subject, from, date;

        MessageViewHolder(View itemView) {
            super(itemView);
            status = itemView.findViewById(R.id.MessageItemLayout_StatusIndicator);
            subject = itemView.findViewById(R.id.MessageItemLayout_Subject);
            from = itemView.findViewById(R.id.MessageItemLayout_From);
            date = itemView.findViewById(R.id.MessageItemLayout_Date);
        }
    }
}

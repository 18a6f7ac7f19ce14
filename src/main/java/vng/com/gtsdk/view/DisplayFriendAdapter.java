/*
 * Shows an already chosen list of friends as avatars, one cell per entry in the list it was given.
 * The list is held by reference, so the owner and this adapter see the same entries. A tap on a
 * cell passes that friend to the registered DeleteItemFriendListener and then redraws every cell.
 * The adapter never removes the entry itself, so a cell disappears only when the listener takes
 * the friend out of that same list.
 */
package vng.com.gtsdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import vng.com.gtsdk.ViewController.ZaloSelectFriendViewController;
import vng.com.gtsdk.gtzalokit.R;
import vng.com.gtsdk.helper.CircleTransform;

public class DisplayFriendAdapter  extends RecyclerView.Adapter<DisplayFriendAdapter.SelectFriendViewHolder> {
    /**
     * Read live by getItemCount and onBindViewHolder, so removals made by the owner show up on the
     * next notify.
     */
    ArrayList<ZaloSelectFriendViewController.Friend> friendsList;
    Context context;
    /**
     * May stay null; a tap then only redraws the list.
     */
    DeleteItemFriendListener itemDeleteListener;
    public DisplayFriendAdapter(Context context, ArrayList<ZaloSelectFriendViewController.Friend> friendsList) {
        this.context = context;
        this.friendsList = friendsList;
    }
    @NonNull
    @Override
    public DisplayFriendAdapter.SelectFriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.gt_displayfriend_row,parent,false);
        return new SelectFriendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SelectFriendViewHolder holder, final int position) {
        // Loads the friend's avatar URL through Picasso, which applies CircleTransform before
        // placing the image in the holder's view.
        Picasso.with(context).load(friendsList.get(position).avatarImageURL).transform(new CircleTransform()).into(holder.igAvatar);
        // Tapping a friend's avatar removes that friend from the selection
        holder.llMainRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(itemDeleteListener != null){
                    itemDeleteListener.onDeteleFriend(friendsList.get(position));
                }
                // This runs after the listener, so a removal the listener has just made is already
                // in the list when the cells are redrawn.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return friendsList.size();
    }

    public class SelectFriendViewHolder extends RecyclerView.ViewHolder{
        ImageView igAvatar;
        RelativeLayout llMainRow;

        public SelectFriendViewHolder( View itemView) {
            super(itemView);
            igAvatar = itemView.findViewById(R.id.GTDisplayFriendRow_imgAvatar);
            llMainRow = itemView.findViewById(R.id.GTDisplayFriendRow_llMainRow);
        }
    }

    public interface DeleteItemFriendListener{
        void onDeteleFriend(ZaloSelectFriendViewController.Friend friend);
    }

    public void setItemDeleteListener(DeleteItemFriendListener itemDeleteListener){
        this.itemDeleteListener = itemDeleteListener;
    }

}

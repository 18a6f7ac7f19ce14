/*
 * Backs a searchable, paged friend picker that keeps two lists. friendsList holds all loaded
 * friends, and friendsListFillter holds the ones currently displayed. Both start as the same
 * object, and the Filter from getFilter replaces only the displayed one. A null entry in the
 * displayed list is drawn as a loading row with a progress bar. When scrolling stops at the
 * bottom, the adapter asks ILoadMore for more data and raises isLoading, which the owner lowers
 * with setLoaded. Tapping a friend row flips that friend's checked flag and reports the change to
 * SelectItemFriendListener.
 */
package vng.com.gtsdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import vng.com.gtsdk.ViewController.ZaloSelectFriendViewController;
import vng.com.gtsdk.gtzalokit.R;
import vng.com.gtsdk.helper.CircleTransform;

public class SelectFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Returned by getItemViewType and matched in onCreateViewHolder; a null entry maps to the
     * loading type, and any other entry maps to the item type.
     */
    private final  int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    ArrayList<ZaloSelectFriendViewController.Friend> friendsList;


    /**
     * After an empty query this is again the friendsList object itself, so entries added to
     * friendsList appear directly. After a non-empty query it is a separate list that sees no
     * later additions until the filter runs again.
     */
    ArrayList<ZaloSelectFriendViewController.Friend> friendsListFillter;
    Context context;
    /**
     * Set when more data is requested; the adapter reads it only through isLoading().
     */
    boolean isLoading;
    SelectItemFriendListener itemClickListener;
    ILoadMore loadMore;


    public SelectFriendAdapter(Context context, RecyclerView recyclerView,ArrayList<ZaloSelectFriendViewController.Friend> friendsList){
        this.context = context;
        this.friendsList = friendsList;
        this.friendsListFillter = friendsList;
        // The recyclerView passed in must be non-null, because this listener is attached to it in
        // the constructor.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Request more items once the list can no longer scroll down
                if (!recyclerView.canScrollVertically(1)) {
                    if (loadMore != null) {
                        loadMore.onLoadMore();
                        isLoading = true;
                    }
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Positions index the displayed list, not the full one.
        return friendsListFillter.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_ITEM){
            View view = layoutInflater.inflate(R.layout.gt_friend_row,parent,false);
            return new SelectFriendViewHolder(view);
        } else if(viewType == VIEW_TYPE_LOADING){
            View view = layoutInflater.inflate(R.layout.gt_item_loading,parent,false);
            return new LoadingViewHolder(view);
        }
        // getItemViewType returns only the two known types, so this branch is not reached by the
        // adapter's own view types.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SelectFriendViewHolder) {
            final SelectFriendViewHolder friendViewHolder = (SelectFriendViewHolder) holder;
            friendViewHolder.txtUserName.setText(friendsListFillter.get(position).name);
            Picasso.with(context).load(friendsListFillter.get(position).avatarImageURL).transform(new CircleTransform()).into(friendViewHolder.imgAvatar);
            // Both branches are needed because holders are recycled and would otherwise keep the
            // previous row's checkbox state.
            if (friendsListFillter.get(position).checked) {
                friendViewHolder.cbSelect.setChecked(true);
            } else {
                friendViewHolder.cbSelect.setChecked(false);
            }
            // The click handler is attached only if a listener was already set when the row was
            // bound, so setItemClickListener should be called before the list is first shown.
            if (itemClickListener != null) {
                friendViewHolder.llMainRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The toggle goes by the checkbox's state on screen. The checked flag
                        // lives on the Friend object, which is shared by the full and displayed
                        // lists, so it survives filtering.
                        if (friendViewHolder.cbSelect.isChecked()) {
                            friendsListFillter.get(position).checked = false;
                            friendViewHolder.cbSelect.setChecked(false);
                            itemClickListener.onCancel(friendsListFillter.get(position));
                        } else {
                            friendsListFillter.get(position).checked = true;
                            friendViewHolder.cbSelect.setChecked(true);
                            itemClickListener.onSelectedFriend(friendsListFillter.get(position));
                        }


                    }
                });
            }
        }else if(holder instanceof LoadingViewHolder){
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                // Makes the loading row show continuous progress instead of a fixed amount.
                loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return friendsListFillter.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<ZaloSelectFriendViewController.Friend> result;
                // Matching is a case-insensitive substring test on the name. For example, "an"
                // matches both "Lan" and "ANH". A loading row (null) matches nothing.
                if(charString.isEmpty()){
                    // An empty query returns the full list object itself rather than a copy.
                    result = friendsList;
                }
                else{
                    ArrayList<ZaloSelectFriendViewController.Friend> filterList = new ArrayList<>();
                    for(ZaloSelectFriendViewController.Friend friend : friendsList){
                        if(friend != null && friend.name.toLowerCase().contains(charString.toLowerCase())){
                            filterList.add(friend);
                        }
                    }

                    result = filterList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The Filter runs performFiltering on a worker thread and this method on the UI
                // thread, so the displayed list is swapped and redrawn on the UI thread.
                friendsListFillter = (ArrayList<ZaloSelectFriendViewController.Friend>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public boolean isLoading(){
        return isLoading;
    }

    /**
     * The owner calls this when the requested data has been added, which clears the flag raised by
     * the scroll listener.
     */
    public void setLoaded(){
        isLoading = false;
    }
    public void setLoadMore(ILoadMore loadMore)
    {
        this.loadMore = loadMore;
    }
    public class SelectFriendViewHolder extends RecyclerView.ViewHolder{
        TextView txtUserName;
        ImageView imgAvatar;
        CheckBox cbSelect;
        RelativeLayout llMainRow;
        public SelectFriendViewHolder( View itemView) {
            super(itemView);
            txtUserName = itemView.findViewById(R.id.GTFriendRow_tvName);
            imgAvatar = itemView.findViewById(R.id.GTFriendRow_imgAvatar);
            cbSelect = itemView.findViewById(R.id.GTFriendRow_ckSelect);
            llMainRow = itemView.findViewById(R.id.GTFriendRow_llMainRow);
        }
    }

    public interface SelectItemFriendListener{
        void onSelectedFriend(ZaloSelectFriendViewController.Friend friend);
        void onCancel(ZaloSelectFriendViewController.Friend friend);
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder{

        /**
         * Made indeterminate each time a loading row is bound.
         */
        public ProgressBar progressBar;
        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.GTItemLoading_progressBar);
        }
    }

    public void setItemClickListener(SelectItemFriendListener listener){
        this.itemClickListener = listener;
    }
    /**
     * Called from the scroll listener when the list cannot scroll further down.
     */
    public interface ILoadMore{
        void onLoadMore();
    }
}

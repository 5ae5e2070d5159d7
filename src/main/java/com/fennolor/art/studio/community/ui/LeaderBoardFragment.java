/*
 * Ranks users either by the likes their posts collected or by their follower count, in one
 * RecyclerView with two tab buttons. load() fetches posts and users through PostUploader, sums
 * likes per author into a map and then calls setPage, which sorts the users by the chosen score,
 * builds numbered text rows and colours the tabs. score() reads the current page, so page must be
 * set before sorting. The back button leaves to the home tab, while handleBack() resets to the
 * likes page and reloads.
 */
package com.fennolor.art.studio.community.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.binding.LeaderBoardBinding;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.util.PostUploader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Users ranked by the likes their posts got (page 0) or by their followers (page 1). */
public class LeaderBoardFragment extends Fragment {
    private final RowAdapter adapter = new RowAdapter();
    private final List<User> users = new ArrayList<>();
    /**
     * Author id to the total size of the likedList of all that author's posts.
     */
    private final Map<String, Integer> likes = new HashMap<>();
    private View[] tabs;
    /**
     * 0 ranks by likes, 1 by followers.
     */
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is built straight from the inflated view.
        LeaderBoardBinding binding = new LeaderBoardBinding(null, inflater.inflate(R.layout.fragment_leader_board, container, false));
        View view = binding.getRoot();
        binding.rcvLeaderBoardList.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.rcvLeaderBoardList.setAdapter(adapter);
        tabs = new View[]{view.findViewById(R.id.btn_leader_board_likes), view.findViewById(R.id.btn_leader_board_followers)};
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so each listener keeps its own tab index.
            final int position = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPage(position);
                }
            });
        }
        view.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        load();
        return view;
    }

    private void load() {
        PostUploader.load(new PostUploader.PostsListener() {
            @Override
            public void onLoaded(List<Post> posts, Map<String, User> loadedUsers) {
                users.clear();
                // The user list and like totals are rebuilt on every load, even when the fragment
                // is detached.
                users.addAll(loadedUsers.values());
                likes.clear();
                for (Post post : posts) {
                    Integer count = likes.get(post.authorId);
                    // For example posts by one author with 3 and 2 likes give that author 5.
                    likes.put(post.authorId, (count == null ? 0 : count) + post.likedList.size());
                }
                // setPage needs resources and the activity, so it runs only while attached.
                if (isAdded()) {
                    setPage(page);
                }
            }
        });
    }

    private int score(User user) {
        Integer count = likes.get(user.userId);
        // A user with no posts scores 0 on the likes page.
        return page == 0 ? (count == null ? 0 : count) : user.followers.size();
    }

    /** Shows the ranking of that page: 0 likes, 1 followers. */
    public void setPage(int position) {
        page = position;
        Collections.sort(users, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                // b before a gives the highest score first.
                return Integer.compare(score(b), score(a));
            }
        });
        List<String[]> rows = new ArrayList<>();
        for (User user : users) {
            int score = score(user);
            // The rank is the row's place in the list, so tied users still get consecutive
            // numbers, such as "1." and "2.".
            rows.add(new String[]{(rows.size() + 1) + ". " + user.getDisplayName(), getResources().getQuantityString(
                    page == 0 ? R.plurals.social_likes : R.plurals.social_followers, score, score)});
        }
        adapter.setRows(rows);
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab gets the main colour, the other the placeholder colour.
            tabs[i].setBackgroundColor(ContextCompat.getColor(getActivity(), i == page ? R.color.color_main : R.color.place_holder_odd));
        }
    }

    /** Back to the first page with the ranking read again. */
    public void handleBack() {
        page = 0;
        // The tabs are recoloured only when the reload returns and calls setPage(0).
        load();
    }

    public void close() {
        // The activity is read before the removal so it can still switch the tab afterwards.
        FragmentActivity activity = getActivity();
        activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showHomeTab();
        }
    }
}

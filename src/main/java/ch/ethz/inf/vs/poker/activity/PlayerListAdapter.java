/*
 * Shows the lobby's players by name in a list. Each row is either a recycled view or a new one
 * inflated from R.layout.player_element, and its text size is set in pixels from the value given
 * to setTextSize. setPlayers keeps the caller's list reference rather than copying it, so getCount
 * and getView read whatever that list holds at draw time.
 */
package ch.ethz.inf.vs.poker.activity;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.ethz.inf.vs.poker.R;
import ch.ethz.inf.vs.poker.model.Player;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the players of the lobby by name, one R.layout.player_element row each.
 */
public class PlayerListAdapter extends BaseAdapter {

    private List<Player> players = new ArrayList<Player>();
    /**
     * Stays 0 until setTextSize is called; getView applies it to every row it binds.
     */
    private float textSize;
    private LayoutInflater inflater;

    @Inject
    public PlayerListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setPlayers(List<Player> players) {
        this.players = players;
    }

    /**
     * The size is in pixels, as the lobby scales it from the screen size.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    @Override
    public int getCount() {
        return players.size();
    }

    @Override
    public Object getItem(int position) {
        return players.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change when players are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as it is. A new row is inflated with attachToRoot
        // false, because the list view adds it to parent itself.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.player_element, parent, false);
        TextView name = (TextView) row.findViewById(R.id.playerTextView);
        name.setText(players.get(position).getName());
        // COMPLEX_UNIT_PX keeps the given pixel size from being scaled again by screen density.
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return row;
    }
}

/*
 * Lists the steps of a route in a dialog, one row per Direction. Each row shows the step's HTML
 * instruction rendered as styled text, and below it the distance and duration texts joined by " -
 * ", for example "1.2 km - 3 mins". getCount and getItem read the list given to the constructor
 * directly, and getItemId returns 0 for every row.
 */
package com.telsalio.yoldas.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalio.yoldas.R;
import com.telsalio.yoldas.entities.geomodels.Direction;

import java.util.List;

public class RouteStepsDialogArrayAdapter extends BaseAdapter {
    private Activity _context = null;
    private List<Direction> _directionList = null;

    public RouteStepsDialogArrayAdapter(Activity context, List<Direction> directionList) {
        _context = context;
        _directionList = directionList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // A recycled row is reused as is; only a missing one is inflated from
        // route_step_list_row_layout.
        if (rowView == null) {
            LayoutInflater inflater = _context.getLayoutInflater();

            rowView = inflater.inflate(R.layout.route_step_list_row_layout, null);
        }

        Direction direction = getItem(position);

        // A null step leaves the row's previous texts in place, and a text view missing from the
        // layout is simply skipped.
        if (direction != null) {
            TextView tvRouteStepDuration_Distance = (TextView) rowView.findViewById(R.id.tvRouteStepDuration_Distance);
            TextView tvRouteStepInstruction = (TextView) rowView.findViewById(R.id.tvRouteStepInstruction);

            if (tvRouteStepInstruction != null) {
                // Html.fromHtml turns the instruction's markup into styled text instead of showing
                // the tags.
                tvRouteStepInstruction.setText(Html.fromHtml(direction.get_instructions()));
            }

            if (tvRouteStepDuration_Distance != null) {
                tvRouteStepDuration_Distance.setText(direction.get_distance().get_distanceText() + " - " + direction.get_duration().get_durationText());
            }
        }

        return rowView;
    }

    @Override
    public int getCount() {

        return _directionList.size();
    }

    @Override
    public Direction getItem(int position) {
        return _directionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}

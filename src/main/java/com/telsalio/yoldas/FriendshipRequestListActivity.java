/*
 * Lists the friendship requests stored locally by the friend list screen's background check. The
 * list is read once in onCreate and given to an adapter together with the two services inherited
 * from BaseActionBarActivity. Because the list is not reloaded later, changes to the stored
 * requests after that point appear only when the screen is created again.
 */
package com.telsalio.yoldas;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.telsalio.yoldas.adapters.FriendshipRequestListArrayAdapter;
import com.telsalio.yoldas.dal.dao.FriendshipRequest;

import java.util.List;

public class FriendshipRequestListActivity extends BaseActionBarActivity {

    ListView _lvFriendshipRequestList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendship_request_list);

        _lvFriendshipRequestList = (ListView)findViewById(R.id.lvFriendshipRequestList);

        showFriendshipRequests();
    }

    private void showFriendshipRequests(){
        List<FriendshipRequest> requestList = FriendshipRequest.listAll(FriendshipRequest.class);
        // The list is handed over as read, even when it is empty; the adapter receives the
        // services alongside it.
        FriendshipRequestListArrayAdapter adapter = new FriendshipRequestListArrayAdapter(this, requestList, _visualizerService, _socialService);
        _lvFriendshipRequestList.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_friendship_request_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Settings is consumed here with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}

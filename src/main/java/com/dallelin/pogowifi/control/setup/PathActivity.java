/*
 * Lists every path from PathDao.findCourseAllPath in a swipe list, reloading the adapter on each
 * onStart, after a confirmed delete and after any successful return from AddPathActivity. Row taps
 * and the edit action open AddPathActivity with the Path in the path_object extra, and the add
 * button opens it with no extras.
 */
package com.dallelin.pogowifi.control.setup;

import android.content.Intent;
import android.os.Bundle;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.adapter.PathAdapter;
import com.dallelin.pogowifi.control.BaseSwipeListActivity;
import com.dallelin.pogowifi.db.dao.PathDao;
import com.dallelin.pogowifi.db.model.Path;
import com.dallelin.pogowifi.dialog.DeleteDialog;

import java.util.ArrayList;
import java.util.List;

public class PathActivity extends BaseSwipeListActivity {

    private PathAdapter pathAdapter;
    /**
     * Handed to the adapter; onDelete, onEdit and clickItem read it by row position.
     */
    private List<Path> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.Path));
        addText.setText(R.string.add_new);

        pathAdapter = new PathAdapter(paths, this, this);
        listView.setAdapter(pathAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on every start picks up changes made on other screens.
        updateAdapter();
    }

    private void updateAdapter() {
        pathAdapter.updateData(PathDao.getInstance(this).findCourseAllPath());
    }

    @Override
    public void onDelete(int position) {
        super.onDelete(position);

        // Taken before the dialog opens, so yes deletes the path that was swiped.
        final Path path = paths.get(position);

        showDeleteDialog("Do you want to delete the path?", new DeleteDialog.IClickListener() {
            @Override
            public void yes() {
                PathDao.getInstance(PathActivity.this).deletePath(path);
                updateAdapter();
            }

            @Override
            public void no() {

            }

            @Override
            public void dismiss() {

            }
        });
    }

    @Override
    public void onEdit(int position) {
        super.onEdit(position);

        editPath(paths.get(position));
    }

    @Override
    public void openAddPage() {
        Intent intent = new Intent(this, AddPathActivity.class);
        // Add and edit both use REQUEST_ADD_PAGE, and any successful return reloads the whole list.
        startActivityForResult(intent, REQUEST_ADD_PAGE);
    }

    private void editPath(Path path) {
        Intent intent = new Intent(this, AddPathActivity.class);
        // The isEdit flag and the Path object tell AddPathActivity which path to edit.
        intent.putExtra("isEdit", true);
        intent.putExtra("path_object", path);
        startActivityForResult(intent, REQUEST_ADD_PAGE);
    }

    @Override
    public void returnSuccessful(Intent data) {
        updateAdapter();
    }

    /**
     * Cancelled or failed returns leave the list as it is.
     */
    @Override
    public void returnFailed(Intent data) {

    }

    @Override
    public void clickItem(int position) {
        editPath(paths.get(position));
    }
}

/*
 * Edits the memos attached to one parent record, chosen by the memoParent and memoType extras.
 * Memos load from MemoDao, or, when none are stored, from a JSON string in the memoList extra.
 * Adds and edits go through AddMemoActivity and come back in returnSuccessful, while deletes go
 * through a confirm dialog. When memoParent is not -1, each change is written through MemoDao and
 * changeDataState updates the parent record's status; with -1 the list lives only in memory. On
 * leaving, the whole list goes back to the caller as JSON in memoList.
 */
package com.dallelin.pogowifi.control.setup;

import android.content.Intent;
import android.os.Bundle;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.adapter.MemoAdapter;
import com.dallelin.pogowifi.control.BaseSwipeListActivity;
import com.dallelin.pogowifi.db.dao.CourseDao;
import com.dallelin.pogowifi.db.dao.CupLocationDao;
import com.dallelin.pogowifi.db.dao.LandmarkDao;
import com.dallelin.pogowifi.db.dao.MemoDao;
import com.dallelin.pogowifi.db.dao.PathDao;
import com.dallelin.pogowifi.db.dao.SprinklerDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Landmark;
import com.dallelin.pogowifi.db.model.Path;
import com.dallelin.pogowifi.dialog.DeleteDialog;
import com.dallelin.pogowifi.model.Memo;
import com.dallelin.pogowifi.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MemoActivity extends BaseSwipeListActivity {

    private MemoAdapter memoAdapter;

    /**
     * Shared with the adapter, so row positions index straight into this list.
     */
    public List<Memo> memos = new ArrayList<>();

    /**
     * Holds a Memo.MemoType ordinal; the -1 default matches no branch of changeDataState.
     */
    private int memoType = -1;
    /**
     * A value of -1 turns off every database write, so memos stay only in this list.
     */
    private int memoParent = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.memo));

        addText.setText(R.string.add_memo);

        setTitle(getResources().getString(R.string.memo));

        memoType = getIntent().getIntExtra("memoType", -1);
        memoParent = getIntent().getIntExtra("memoParent", 0);

        memos = MemoDao.getInstance(mActivity).findMemoList(memoParent, memoType);
        // Falls back to memos passed in by the caller when the database has none for this parent
        // and type.
        if (memos == null || memos.size() == 0) {
            String memoString = getIntent().getStringExtra("memoList");
            if (!StringUtil.isEmpty(memoString)) {
                memos = Memo.toList(memoString);
            }
        }

        memoAdapter = new MemoAdapter(memos, this, this);
        listView.setAdapter(memoAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the rows each time the screen starts again.
        memoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDelete(final int position) {
        super.onDelete(position);

        showDeleteDialog("Do you want to delete the memo?", new DeleteDialog.IClickListener() {
            @Override
            public void yes() {
                // The position is fixed when the row is swiped, and the memo is removed from the
                // list at that same index and, unless the parent is -1, from the database, which
                // marks the parent changed.
                if (memoParent != -1) {
                    MemoDao.getInstance(mActivity).deleteMemo(memos.get(position));
                    changeDataState();
                }
                memos.remove(position);
                memoAdapter.notifyDataSetChanged();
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

        // The row position travels to AddMemoActivity so the result can update the same entry.
        editMemo(memos.get(position), position);
    }

    @Override
    public void openAddPage() {
        Intent intent = new Intent(this, AddMemoActivity.class);
        // Add and edit share REQUEST_ADD_PAGE. returnSuccessful tells them apart by the "isEdit"
        // extra.
        startActivityForResult(intent, REQUEST_ADD_PAGE);
    }

    private void editMemo(Memo memo, int position) {
        Intent intent = new Intent(this, AddMemoActivity.class);
        intent.putExtra("isEdit", true);
        intent.putExtra("memo", memo);
        // Returned unchanged in the result and used there to find the entry to update.
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_ADD_PAGE);
    }

    @Override
    public void returnSuccessful(Intent data) {
        if (data != null) {
            boolean isEdit = data.getBooleanExtra("isEdit", false);
            Memo returnMemo;
            if (isEdit) {
                // A missing position gives -1 and the edit result is ignored.
                int position = data.getIntExtra("position", -1);
                if (position != -1) {
                    returnMemo = (Memo) data.getSerializableExtra("memo");
                    // Copies text, picture and timestamp into the existing entry, so its id,
                    // parent and type are kept for updateMemo.
                    Memo memo = memos.get(position);
                    memo.setMemo(returnMemo.getMemo());
                    memo.setPicture(returnMemo.getPicture());
                    memo.setTimestamp(returnMemo.getTimestamp());

                    if (memoParent != -1) {
                        MemoDao.getInstance(mActivity).updateMemo(memo);
                    }
                }
            } else {
                returnMemo = (Memo) data.getSerializableExtra("memo");
                // A new memo gets this screen's parent and type before it is stored or listed.
                returnMemo.setParentId(memoParent);
                returnMemo.setType(memoType);

                if (memoParent != -1) {
                    MemoDao.getInstance(mActivity).insertMemo(returnMemo);
                }
                // Appended whether or not it was stored, so the in-memory mode also keeps it.
                memos.add(returnMemo);
            }

            if (memoParent != -1) {
                changeDataState();
            }

            memoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the parent table by memoType; for LANDMARK or PATH the owning course's status is
     * updated as well, through that record's course id.
     */
    private void changeDataState() {

        // Update the data status of the record the memo belongs to
        if (memoType == Memo.MemoType.ZONE.ordinal()) {
            ZoneDao.getInstance(mActivity).updateZoneStatus(
                    ZoneDao.getInstance(mActivity)
                            .findZoneForId(memoParent));
        } else if (memoType == Memo.MemoType.CUPLOCATION.ordinal()) {
            CupLocationDao.getInstance(mActivity).updateCupLocationStatus(
                    CupLocationDao.getInstance(mActivity)
                            .findCupLocationForId(memoParent));
        } else if (memoType == Memo.MemoType.SPRINKLER.ordinal()) {
            SprinklerDao.getInstance(mActivity).updateSprinklerStatus(
                    SprinklerDao.getInstance(mActivity)
                            .findSprinklerById(memoParent));
        } else if (memoType == Memo.MemoType.LANDMARK.ordinal()) {
            // The landmark is looked up once and used for both its own status and its course id.
            Landmark landmark = LandmarkDao.getInstance(mActivity)
                    .findLandmarkById(memoParent);
            LandmarkDao.getInstance(mActivity).updateLandmarkStatus(landmark);
            CourseDao.getInstance(mActivity)
                    .updateCourseStatus(landmark.getCourseId());
        } else if (memoType == Memo.MemoType.PATH.ordinal()) {
            // The path is looked up once and used for both its own status and its course id.
            Path path = PathDao.getInstance(mActivity).findPathById(memoParent);
            PathDao.getInstance(mActivity).updatePathStatus(path);
            CourseDao.getInstance(mActivity).updateCourseStatus(
                    path.getCourseId());
        }
    }

    @Override
    public void returnFailed(Intent data) {

    }

    @Override
    public void clickItem(int position) {
        editMemo(memos.get(position), position);
    }

    /**
     * The caller gets an empty string when no memos remain; the result code is RESULT_OK in every
     * case.
     */
    @Override
    public void finishFromBase() {
        Intent intent = new Intent();
        JSONArray jsonArray = Memo.toJson(memos);
        intent.putExtra("memoList", jsonArray.length() > 0 ? jsonArray.toString() : "");
        setResult(RESULT_OK, intent);
        super.finishFromBase();
    }
}

/*
 * Represents a named location stored in the Position table, saved, deleted and listed through SQL
 * actions run by Action.runAction and read with DB. A positionId of 0 means the position is not
 * yet stored. save inserts such a position and takes the new id, and updates one with a positive
 * id. Both happen only after isNameExist finds no other position using the name.
 */
package com.dallelin.pogowifi.device;

import java.util.Vector;

public class Position {
    public int positionId = 0;
    public String name;
    public String latitude; // 纬度
    public String longitude;// 经度

    /**
     * @return 名字未被其他Position占用时保存并返回true
     */
    public boolean save() {
        boolean result = false;
        if (this.isNameExist() == false) {
            if (this.positionId > 0) {
                // update
                Action.runAction(ActionType.executeSQL,
                        SQLString.UpdatePosition,
                        this.name, this.latitude, this.longitude, this.positionId);
            } else {
                // insert
                Action action = Action.runAction(ActionType.executeSQL,
                        SQLString.InsertPosition,
                        this.name, this.latitude, this.longitude);
                // The generated id is read from the action's first output, so later saves update
                // this row.
                this.positionId = Integer.valueOf(action.outputs.get(0).toString());
            }
            result = true;
        }
        return result;
    }

    public void delete() {
        // An unsaved position, with id 0, has no row to delete.
        if (this.positionId > 0) {
            Action.runAction(ActionType.executeSQL,
                    SQLString.DeletePosition,
                    this.positionId);
        }
    }

    /**
     * @return 名字是否已被其他Position使用
     */
    public boolean isNameExist() {
        Action action = Action.runAction(ActionType.executeSQL,
                SQLString.SelectPositionByName,
                this.name);
        if (DB.getSize(action) > 0) {
            int positionId = Integer.valueOf(DB.getData(action, 0, 0));
            // Only the first row with this name is checked, and a match on this position's own id
            // is not a conflict, so saving without renaming succeeds.
            if (positionId != this.positionId) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 全部Position
     */
    public static Vector<Position> getPostions() {
        Action action = Action.runAction(ActionType.executeSQL,
                SQLString.SelectPositions);
        int size = DB.getSize(action);
        Vector<Position> positions = new Vector<Position>();
        for (int i = 0; i < size; i++) {
            Position pos = new Position();
            pos.positionId = Integer.valueOf(DB.getData(action, i, 0));
            pos.name = DB.getData(action, i, 1);
            pos.latitude = DB.getData(action, i, 2);
            pos.longitude = DB.getData(action, i, 3);
            positions.add(pos);
        }
        return positions;
    }
}

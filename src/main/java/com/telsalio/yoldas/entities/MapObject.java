/*
 * Base for objects shown on the map, identified by the pair of id and type. Equality and hashing
 * both use this pair, so objects of different types with the same id stay distinct.
 */
package com.telsalio.yoldas.entities;

public class MapObject {
    protected int id;
    protected int type;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        String idStr = String.valueOf(this.id);
        String typeStr = String.valueOf(this.type);

        // Multiplies the string hashes of id and type, e.g. id 1 and type 2 give 49 * 50 = 2450;
        // equal objects share both values, so their hashes match.
        return idStr.hashCode() * typeStr.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof MapObject)){
            return false;
        }
        else{
            MapObject mo = (MapObject) o;
            if(mo == this){
                return true;
            }
            else{
                return this.id == mo.id && this.type == mo.type;
            }
        }
    }
}

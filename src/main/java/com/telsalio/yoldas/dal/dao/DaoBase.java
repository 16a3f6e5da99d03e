/*
 * Base for stored records; adds an ordering by ascending record id, and the compared object must
 * also be a DaoBase.
 */
package com.telsalio.yoldas.dal.dao;

import com.orm.SugarRecord;

public class DaoBase extends SugarRecord implements Comparable {

    @Override
    public int compareTo(Object another) {
        DaoBase paramDao = (DaoBase)another;
        if(this.getId() > paramDao.getId()){
            return 1;
        }
        else if(this.getId() < paramDao.getId()){
            return -1;
        }
        else{
            return 0;
        }
    }
}

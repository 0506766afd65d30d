/*
 * Declares data access for pincodes_orm: single and batch insert, delete and update, a full table
 * wipe, and reads of all rows, of rows matching one pincode, or of the pincode column alone.
 */
package com.ixviria.sticker.orm_room_dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.ixviria.sticker.orm_room_entity.PincodeEntity;

import java.util.List;

@Dao
public interface PincodeDao {
    /**
     * ABORT makes an insert that hits an existing id fail with an exception instead of replacing
     * the row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void save(PincodeEntity pincodeEntity);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void saveAll(List<PincodeEntity> pincodeEntity);

    @Delete
    void delete(PincodeEntity pincodeEntity);

    @Delete
    void deleteAll(List<PincodeEntity> pincodeEntity);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(PincodeEntity pincodeEntity);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void updateAll(List<PincodeEntity> pincodeEntity);

    @Query("delete from pincodes_orm")
    void deleteAllData();

    @Query("select * from pincodes_orm")
    List<PincodeEntity> getAll();

    @Query("select * from pincodes_orm where pincode=:pincode")
    List<PincodeEntity> getAllByPincode(String pincode);

    /**
     * Runs the same query as getAllByPincode but returns a single entity, or null when nothing
     * matches.
     */
    @Query("select * from pincodes_orm where pincode=:pincode")
    PincodeEntity getPincodeEntity(String pincode);

    @Query("select pincode from pincodes_orm")
    List<String> getOnlyPincodes();
}

/*
 * Deletes the virtual_key row matching an entity's id and online flag and takes nothing else from
 * the entity; delete runs it once per entity inside one transaction.
 */
package com.solraria.kaas.core.repository.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

final class VirtualKeyDeletionAdapter extends EntityDeletionOrUpdateAdapter<VirtualKeyEntity> {
    VirtualKeyDeletionAdapter(final RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `virtual_key` WHERE `id` = ? AND `flag_client_device_public_key_online` = ?";
    }

    @Override
    public void bind(final SupportSQLiteStatement stmt, final VirtualKeyEntity entity) {
        if (entity.getId() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, entity.getId());
        }
        final int _tmp;
        // The flag is bound as 1 or 0, so true only matches rows stored with 1.
        _tmp = entity.isFlagClientDevicePublicKeyOnline() ? 1 : 0;
        stmt.bindLong(2, _tmp);
    }
}

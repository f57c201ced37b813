package com.tencent.qqpimsecure.plugin.alice.model;

/**
 * Stored by ordinal in the sync_state columns, so never reorder.
 */
public enum SyncState {
    STATE_SYNCED, STATE_DIRTY, STATE_SYNCING
}

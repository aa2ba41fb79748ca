package com.tm.tasks.id

import androidx.annotation.VisibleForTesting
import com.network.apis.SystemInfo
import com.tm.util.StatsDatabase

class RemoteTaskIdStore(private val dataHelper: StatsDatabase) {

    /**
     * The list is loaded once, at construction. After that, changes live only in memory and reach
     * the database only through persist.
     */
    private var storedIds: MutableList<RemoteTaskId> = dataHelper.readRemoteTaskIds()

    @Synchronized
    fun acknowledge(receivedRemoteTasks: List<RemoteTaskId>): List<Long> {
        return handleReceived(receivedRemoteTasks).map { remoteTaskId ->
            remoteTaskId.getTaskId()
        }
    }

    @VisibleForTesting
    fun pruneOlderThan(remoteTasks: List<RemoteTaskId>, days: Int): List<RemoteTaskId> {
        // With 50 days the cutoff is now minus 4,320,000,000 ms. An entry processed exactly at the
        // cutoff is kept.
        val thresholdTs = SystemInfo.getNowMillis() - (days * MS_PER_DAY)

        return remoteTasks.filter { it.getLastTimeProcessed() >= thresholdTs }
    }

    @VisibleForTesting
    fun handleReceived(receivedRemoteTaskIds: List<RemoteTaskId>): List<RemoteTaskId> {
        // Nothing to handle for an empty list.
        if (receivedRemoteTaskIds.isEmpty()) {
            return emptyList()
        }
        // Merging comes first, so a new ID is already stored with lastTimeProcessed 0 and counts
        // as due straight away. With a max age of 30 s, a known ID becomes due 30,000 ms after it
        // was last processed.
        mergeIncoming(receivedRemoteTaskIds)

        // Select stored IDs that are due.
        val dueIds = selectDueIds(storedIds, receivedRemoteTaskIds)

        // Set processed time to now for due IDs.
        dueIds.forEach {
            // The due entries are the same objects held in storedIds, so this updates the store in
            // place.
            it.setLastTimeProcessed(SystemInfo.getNowMillis())
        }

        // If any ID is due, persist new store.
        if (dueIds.isNotEmpty()) {
            // A merge that makes nothing due is not written.
            persist(storedIds)
        }
        return dueIds
    }

    /**
     * Insert incoming IDs into the store if they're not previously known, otherwise update the
     * stored entry.
     */
    private fun mergeIncoming(receivedRemoteTaskIds: List<RemoteTaskId>) {
        receivedRemoteTaskIds.forEach { remoteTaskId ->
            if (!storedIds.contains(remoteTaskId)) {
                // Insert incoming ID if not yet stored.
                storedIds.add(remoteTaskId)
            } else {
                updateStored(remoteTaskId)
            }
        }
    }

    /**
     * Replace the stored remote task ID with the received one, preserving its last processed time.
     */
    private fun updateStored(remoteTaskId: RemoteTaskId) {
        val matchingStoredItem = storedIds.firstOrNull { it == remoteTaskId }
                ?: return

        storedIds.remove(matchingStoredItem)
        // The copy takes the new max age, source, receivedTs and campaign but keeps the old
        // processing time, so a resent ID does not restart its due window.
        storedIds.add(remoteTaskId.copy(lastTimeProcessed = matchingStoredItem.getLastTimeProcessed()))
    }

    /**
     * Write the store to DB, leaving out IDs whose last processing is older than
     * [MAX_ID_STORE_AGE] days.
     */
    private fun persist(remoteTaskIds: List<RemoteTaskId>) {
        // Pruning applies only to what is saved. The in-memory list keeps old entries until the
        // next construction.
        val prunedIds = pruneOlderThan(remoteTaskIds, MAX_ID_STORE_AGE)
        dataHelper.saveRemoteTaskIds(prunedIds)
    }

    /**
     * Select stored IDs that are contained in the incoming IDs and whose max age has passed since
     * they were last processed.
     */
    private fun selectDueIds(storedRemoteTaskIds: List<RemoteTaskId>, receivedRemoteTaskIds: List<RemoteTaskId>) = storedRemoteTaskIds
            .filter { (SystemInfo.getNowMillis() - it.getLastTimeProcessed()) >= it.getMaxAgeSec() * 1000L }
            .filter { receivedRemoteTaskIds.contains(it) }

    companion object RemoteTaskIdStoreCompanion
}

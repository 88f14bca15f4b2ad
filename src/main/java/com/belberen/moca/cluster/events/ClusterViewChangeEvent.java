/*
 * Immutable record of one cluster membership change, holding the local node, the full member list,
 * the nodes that joined and left, whether the view came from a merge, an event sequence number and
 * a view id. GlobalListener builds one per Infinispan view change and hands it to membership
 * listeners, and also keeps the latest one as the basis for role allocation. Equality and hashing
 * cover only the membership contents and the merge flag, so two events for the same membership
 * compare equal even when their sequence and view id differ.
 */
package com.belberen.moca.cluster.events;

import com.google.common.base.Preconditions;
import com.belberen.moca.cluster.Node;

import java.util.List;

public class ClusterViewChangeEvent implements ClusterEvent {

    /**
     * Uses the sequence number as the view id too, for callers that have no separate view id.
     */
    public ClusterViewChangeEvent(Node local, List<Node> members,
            List<Node> joiners, List<Node> leavers, boolean isMergeView, long sequence) {
        this(local, members, joiners, leavers, isMergeView, sequence, sequence);
    }

    public ClusterViewChangeEvent(Node local, List<Node> members,
                                  List<Node> joiners, List<Node> leavers, boolean isMergeView, long sequence, long viewId) {
        // Rejects null for the node and all three lists; the lists are stored as the same
        // references the caller passed, so callers pass unmodifiable lists to keep the event
        // immutable.
        Preconditions.checkNotNull(local);
        Preconditions.checkNotNull(members);
        Preconditions.checkNotNull(joiners);
        Preconditions.checkNotNull(leavers);
        _local = local;
        _members = members;
        _joiners = joiners;
        _leavers = leavers;
        _isMergeView = isMergeView;
        _sequence = sequence;
        _viewId = viewId;
    }

    /**
     * @return the local
     */
    public Node getLocalNode() {
        return _local;
    }

    /**
     * @return the members
     */
    public List<Node> getMembers() {
        return _members;
    }

    /**
     * @return the joiners
     */
    public List<Node> getJoiners() {
        return _joiners;
    }

    /**
     * @return the leavers
     */
    public List<Node> getLeavers() {
        return _leavers;
    }

    /**
     * @return the isMergeView
     */
    public boolean getMergeView() {
        return _isMergeView;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ClusterViewChangeEvent that = (ClusterViewChangeEvent) o;

        // Sequence and view id are left out on purpose of comparison, so events describing
        // identical membership are equal regardless of when they were produced.
        if (_isMergeView != that._isMergeView)
            return false;
        if (!_local.equals(that._local))
            return false;
        if (!_members.equals(that._members))
            return false;
        if (!_joiners.equals(that._joiners))
            return false;
        return _leavers.equals(that._leavers);

    }

    @Override
    public int hashCode() {
        // Combines the same five fields that equals compares, keeping hashCode consistent with
        // equals.
        int result = _local.hashCode();
        result = 31 * result + _members.hashCode();
        result = 31 * result + _joiners.hashCode();
        result = 31 * result + _leavers.hashCode();
        result = 31 * result + (_isMergeView ? 1 : 0);
        return result;
    }

    @Override
    public long getEventSequence() {
        return _sequence;
    }

    public long getViewId() {
        return _viewId;
    }

    @Override
    public String toString() {
        return "TopologyChangeEvent{" + "sequence=" + _sequence + ", local=" + _local + ", members=" + _members + 
                ", joiners=" + _joiners + ", leavers=" + _leavers + ", isMergeView=" + _isMergeView + '}';
    }

    private final Node _local;
    private final List<Node> _members;
    private final List<Node> _joiners;
    private final List<Node> _leavers;
    private final boolean _isMergeView;
    private final long _sequence;
    private final long _viewId;
}

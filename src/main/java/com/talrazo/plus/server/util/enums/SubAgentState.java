/*
 * Maps sub-agent lifecycle states to the status codes 0 to 3 and back, either from a code or from
 * a constant name. Both lookups scan values() linearly and return null when nothing matches.
 */
package com.talrazo.plus.server.util.enums;

public enum SubAgentState {
    INSTALLED(0),
    UNINSTALLED(1),
    DISABLED(2),
    INSTALLATION_ERROR(3);
    private final int status;

    SubAgentState(int id) {
        status = id;
    }

    public int getStatus() {
        return status;
    }

    /**
     * For example, 2 gives DISABLED and 7 gives null.
     */
    public static SubAgentState getStateFromStatus(int status) {
        for(SubAgentState state : SubAgentState.values()) {
            if(state.getStatus() == status) {
                return state;
            }
        }
        return null;
    }

    /**
     * Compares against the constant identifier without regard to case, so "disabled" gives
     * DISABLED. A null argument gives null, because equalsIgnoreCase returns false for null.
     */
    public static SubAgentState getStateFromName(String stateName) {
        for(SubAgentState state : SubAgentState.values()) {
            if(state.name().equalsIgnoreCase(stateName)) {
                return state;
            }
        }
        return null;
    }

}

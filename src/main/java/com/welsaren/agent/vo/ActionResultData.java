package com.welsaren.agent.vo;

import java.io.Serializable;

/**
 * A row of an action's result.
 */
public interface ActionResultData extends Serializable {
}

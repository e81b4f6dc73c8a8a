package com.ixrerex.core.mvp.model;

import java.io.Serializable;

/**
 * A model that is stored for the whole SDK session.
 */
public interface StaticModel extends Serializable {
}

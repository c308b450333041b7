package com.baijiayun.livecore.models;

import java.io.Serializable;

/**
 * Root of the SDK's data models: they are plain Gson objects.
 */
public class LPDataModel implements Serializable {
}

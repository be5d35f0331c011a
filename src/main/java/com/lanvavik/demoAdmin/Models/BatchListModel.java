/*
 * A Serializable type with no fields or methods of its own.
 */
package com.lanvavik.demoAdmin.Models;

import java.io.Serializable;

public class BatchListModel implements Serializable {

}

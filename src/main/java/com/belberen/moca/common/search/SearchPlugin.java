/*
 * Empty interface with no methods; implementing it only marks a type.
 */
package com.belberen.moca.common.search;

public interface SearchPlugin {

}

/*
 * Builds an RxJava BiPredicate that reports when a DataContainer repeats the one before it. Equal
 * containers count as a repeat unless the earlier one's data has the acknowledgement shape.
 */
package com.solraria.cosma.core.internal.authentication;

import com.solraria.cosma.communication.io.DataContainer;

import io.reactivex.functions.BiPredicate;

final class ContainerFilters {
  static BiPredicate<DataContainer, DataContainer> duplicateFilter() {
    return (current, previous) -> isRepeat(current, previous);
  }

  private static boolean isAcknowledgement(byte[] acknowledgement) {
    // The length check guards the index at 2, so null data or data of one or two bytes never
    // matches.
    return acknowledgement != null && acknowledgement.length > 2 && acknowledgement[0] == 1 && acknowledgement[2] == 21;
  }

  private static boolean isRepeat(DataContainer current, DataContainer previous) {
    // Comparing equal containers after this shape returns false, so they are never treated as
    // repeats.
    if (isAcknowledgement(previous.getData())) {
      return false;
    }
    return current.equals(previous);
  }
}

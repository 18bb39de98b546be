/*
 * Holds a pair of strings, first and second, with Lombok-generated getters and setters.
 */
package com.solraria.kaas.core.repository.entity;

import lombok.Getter;
import lombok.Setter;

public class EcuCommandEntity {

   @Getter
   @Setter
   private String second;

   @Getter
   @Setter
   private String first;

}

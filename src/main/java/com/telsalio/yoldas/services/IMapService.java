/*
 * An empty interface that declares no methods for implementers.
 */
package com.telsalio.yoldas.services;

public interface IMapService {
}

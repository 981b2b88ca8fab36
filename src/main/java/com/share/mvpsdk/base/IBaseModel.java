/*
 * Empty interface with no members for model types to implement.
 */
package com.share.mvpsdk.base;

public interface IBaseModel {
}

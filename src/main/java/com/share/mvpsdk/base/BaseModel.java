/*
 * Empty abstract base type with no members for model classes to extend.
 */
package com.share.mvpsdk.base;

public abstract class BaseModel {
}

package com.cyraren.myapplication.api.model;

/**
 * BaseModel is an interface for every API model.
 */

public interface BaseModel {

}

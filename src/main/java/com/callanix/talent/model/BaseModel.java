/*
 * Each call builds a new DbHelper typed as BaseModel and passes this, so subclasses inherit the
 * three methods unchanged; nothing is kept between calls.
 */
package com.callanix.talent.model;

import com.callanix.talent.common.database.DbHelper;

import java.io.Serializable;

/**
 * Base of the OrmLite models: each one saves, updates and removes its own row in the table of its
 * class through DbHelper.
 */
public class BaseModel implements Serializable {

	/**
	 * Fixed so serialized models stay readable while the class changes compatibly.
	 */
	private static final long serialVersionUID = 4937521376802948310L;

	/**
	 * Inserts the row, or updates it when a row with the same id exists. A model whose generated id
	 * is still 0 is always inserted and gets its new id.
	 */
	public boolean createOrUpdate() {
		return new DbHelper<BaseModel>().createOrUpdate(this);
	}

	/**
	 * True when a row was changed.
	 */
	public boolean update() {
		return new DbHelper<BaseModel>().update(this);
	}

	/**
	 * True when a row was deleted.
	 */
	public boolean remove() {
		return new DbHelper<BaseModel>().remove(this);
	}
}

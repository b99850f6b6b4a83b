/*
 * Each agent only knows how to open the database. The work itself is written as SqlTask subclasses
 * bound to an agent. execute() opens the database and runs doExecute() while holding one static
 * lock shared by all agents.
 */
package com.galronor.beacon.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库代理基类：每个代理只负责打开数据库，具体的SQL操作放在SqlTask里执行。
 * All agents share one SQLiteDatabase (CacheDbOpenHelper keeps a single helper), so the tasks of
 * every agent run one at a time under one lock and never close the shared database.
 */
public abstract class AbstractDatabaseAgent {

	private static final Object DB_LOCK = new Object();

	/**
	 * 打开数据库，失败时返回null
	 */
	protected abstract SQLiteDatabase openSQLiteDatabase();

	/**
	 * 一次数据库操作：execute()通过所属代理打开数据库，再执行doExecute()并返回其结果。
	 */
	public static abstract class SqlTask {
		private final AbstractDatabaseAgent agent;
		/** 本次操作使用的数据库，在doExecute()执行前打开 */
		protected SQLiteDatabase db;

		public SqlTask(AbstractDatabaseAgent agent) {
			this.agent = agent;
		}

		protected abstract Object doExecute();

		/**
		 * Runs the task and returns what doExecute returned. A database that cannot be opened, or
		 * an exception in doExecute, reaches the caller as an exception; the callers unbox the
		 * result, so no failure is turned into null here.
		 */
		public Object execute() {
			synchronized (DB_LOCK) {
				// db is reassigned on every execute(), so doExecute() must use it only during its
				// own call.
				db = agent.openSQLiteDatabase();
				if (db == null) {
					throw new IllegalStateException("galronor_beacon.db3 cannot be opened");
				}
				return doExecute();
			}
		}
	}
}

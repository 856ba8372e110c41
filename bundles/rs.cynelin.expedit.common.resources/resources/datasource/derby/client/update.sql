-- Database updates of this customer's build (client side); updateDataSource runs them after updateCommon.sql.
-- A line --@EXPEDIT_VERSION x.y.z starts the statements that update the database to version x.y.z;
-- markers go in ascending order. Every block from the first version newer than the stored
-- SYSSQLUPDATE_VERSION on runs. SQL before the first marker never runs.
-- Version 1.0.0 is the schema of createDatabase.sql and init.sql: nothing to update.

--@EXPEDIT_VERSION 1.0.0

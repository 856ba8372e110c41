#!/bin/bash
set -euo pipefail
# MariaDB for DataSourceMySQLNetworkServerTest: DataSourceMySQLNetworkServer connects to
# jdbc:mysql://localhost/wurth as root with the password its code names. Idempotent, non-interactive,
# as root, without systemd.
mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
if ! mariadb-admin --protocol=socket ping >/dev/null 2>&1; then
	nohup mariadbd-safe --bind-address=127.0.0.1 --port=3306 >/tmp/mariadb.log 2>&1 &
	for i in $(seq 1 60); do mariadb-admin --protocol=socket ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb-admin --protocol=socket ping || { echo "MariaDB did not start, see /tmp/mariadb.log"; exit 1; }
mariadb --protocol=socket -e "CREATE DATABASE IF NOT EXISTS wurth;
 ALTER USER 'root'@'localhost' IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('<DB_PASSWORD>');
 CREATE USER IF NOT EXISTS 'root'@'127.0.0.1' IDENTIFIED BY '<DB_PASSWORD>';
 GRANT ALL PRIVILEGES ON *.* TO 'root'@'127.0.0.1' WITH GRANT OPTION; FLUSH PRIVILEGES;"

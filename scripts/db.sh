#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when absent, starts it on localhost when it is not
# running, and creates the database and its user. Settings (same names as the Java properties):
#   DB_NAME (netvax), DB_USER (netvax), DB_PASSWORD (netvax). The tests use ${DB_NAME}_test.
set -euo pipefail
DB_NAME=${DB_NAME:-netvax}; DB_USER=${DB_USER:-netvax}; DB_PASSWORD=${DB_PASSWORD:-netvax}
SOCK=/run/mysqld/mysqld.sock
if ! command -v mariadbd >/dev/null && ! command -v mysqld >/dev/null && [ ! -x /usr/sbin/mariadbd ]; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb-admin --socket="$SOCK" ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null
  (setsid /usr/sbin/mariadbd --user=mysql --bind-address=127.0.0.1 --socket="$SOCK" \
     >/var/log/mariadbd.log 2>&1 < /dev/null &)
  for _ in $(seq 60); do mariadb-admin --socket="$SOCK" ping >/dev/null 2>&1 && break; sleep 1; done
  mariadb-admin --socket="$SOCK" ping >/dev/null || { cat /var/log/mariadbd.log; exit 1; }
fi
for db in "$DB_NAME" "${DB_NAME}_test"; do
  mariadb --socket="$SOCK" -u root <<SQL
CREATE DATABASE IF NOT EXISTS \`$db\`;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON \`$db\`.* TO '$DB_USER'@'localhost';
GRANT ALL ON \`$db\`.* TO '$DB_USER'@'127.0.0.1';
SQL
done
echo "MariaDB up: database $DB_NAME, user $DB_USER"

#!/usr/bin/env bash
# Starts the MariaDB server of the TFBS database layer on localhost, with a data directory
# of its own, and creates the database and user that src/main/resources/configuration.properties
# names. Installs Debian's mariadb-server when it is missing. Safe to run again.
set -e
cd "$(dirname "$0")/.."
cfg=src/main/resources/configuration.properties
url=$(sed -n 's/^url=//p' $cfg)
user=$(sed -n 's/^user=//p' $cfg)
password=$(sed -n 's/^password=//p' $cfg)
port=$(echo "$url" | sed -n 's#.*//[^:/]*:\([0-9]*\)/.*#\1#p')
db=$(echo "$url" | sed 's#.*//[^/]*/\([^?]*\).*#\1#')
data=${THMM_DB_DIR:-/tmp/thmm-mariadb}
sock=$data/mariadb.sock

if ! command -v mariadbd >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi

if ! mariadb-admin --socket="$sock" -uroot ping >/dev/null 2>&1; then
	if [ ! -d "$data/mysql" ]; then
		mkdir -p "$data"
		mariadb-install-db --user=root --datadir="$data" >/dev/null
	fi
	mariadbd --user=root --datadir="$data" --socket="$sock" --pid-file="$data/mariadb.pid" \
		--port="${port:-3306}" --bind-address=127.0.0.1 --local-infile=1 \
		--log-error="$data/error.log" >/dev/null 2>&1 &
	for i in $(seq 60); do
		mariadb-admin --socket="$sock" -uroot ping >/dev/null 2>&1 && break
		sleep 1
	done
fi

mariadb --socket="$sock" -uroot <<SQL
CREATE DATABASE IF NOT EXISTS $db;
CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$password';
CREATE USER IF NOT EXISTS '$user'@'127.0.0.1' IDENTIFIED BY '$password';
GRANT ALL ON $db.* TO '$user'@'localhost';
GRANT ALL ON $db.* TO '$user'@'127.0.0.1';
SQL
echo "MariaDB on localhost:${port:-3306}, database $db"

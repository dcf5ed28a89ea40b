#!/bin/sh
# Stand-in for a DB2 installation (not IBM code). Run as root; a second run changes nothing.
# Lays out two product copies (/opt/ibm/db2/V9.5 and V9.7) with the tool scripts of this folder,
# /usr/local/bin/db2ls, the global registry /var/db2/global.reg, and two instances, the users
# db2inst1 (V9.5: local database SAMPLE, remote entry REMDB) and db2inst2 (V9.7: local TOOLSDB),
# each with its state under ~/sqllib/state. SQL goes to sqlite3, installed here when missing.
set -eu
HERE=$(cd "$(dirname "$0")" && pwd)

command -v sqlite3 >/dev/null || { apt-get update -qq && apt-get install -y -qq sqlite3 >/dev/null; }

# copy DIR VERSION FIXPACK RELEASE LEVEL BUILD INSTALLED
copy() {
    mkdir -p "$1/bin" "$1/adm"
    for tool in db2 db2greg db2ilist db2level db2set db2pd db2start db2stop db2stub.lib; do
        cp "$HERE/$tool" "$1/bin/"
    done
    cp "$HERE/db2audit" "$HERE/db2sysc" "$HERE/db2stub.lib" "$1/adm/"
    printf 'VERSION=%s\nFIXPACK=%s\nRELEASE=%s\nLEVEL=%s\nBUILD=%s\nINSTALLED="%s"\n' \
        "$2" "$3" "$4" "$5" "$6" "$7" > "$1/.db2info"
}
copy /opt/ibm/db2/V9.7 9.7.0.4 4 SQL09074 08050107 s110330 "Fri Apr 01 09:15:00 2011"
copy /opt/ibm/db2/V9.5 9.5.0.0 3 SQL09050 03010107 s071001 "Tue Oct 02 10:20:30 2007"
cp "$HERE/db2ls" /usr/local/bin/db2ls

mkdir -p /var/db2
cat > /var/db2/global.reg <<REG
S,DB2,9.7.0.4,/opt/ibm/db2/V9.7,-,-,4,
S,DB2,9.5.0.0,/opt/ibm/db2/V9.5,-,-,3,
I,DB2,9.5.0.0,db2inst1,/home/db2inst1/sqllib,-,-,/opt/ibm/db2/V9.5,
I,DB2,9.7.0.4,db2inst2,/home/db2inst2/sqllib,-,-,/opt/ibm/db2/V9.7,
REG

# instance NAME COPY SYSADM_GROUP SYSCTRL_GROUP FENCED_USER AUDIT_ACTIVE ATS_ENABLE
instance() {
    getent group "$3" >/dev/null || groupadd "$3"
    id "$1" >/dev/null 2>&1 || useradd -m -s /bin/sh -g "$3" "$1"
    home=$(getent passwd "$1" | cut -d: -f6)
    state=$home/sqllib/state
    mkdir -p "$state/db"
    ln -sfn "$2/bin" "$home/sqllib/bin"
    ln -sfn "$2/adm" "$home/sqllib/adm"
    printf 'PATH=$HOME/sqllib/bin:$HOME/sqllib/adm:$PATH\nDB2INSTANCE=%s\nexport PATH DB2INSTANCE\n' "$1" > "$home/sqllib/db2profile"
    printf '. $HOME/sqllib/db2profile\n' > "$home/.profile"
    cat > "$state/dbm.cfg" <<CFG
Database manager configuration release level||0x0c00
Database manager authentication|AUTHENTICATION|SERVER
SYSADM group name|SYSADM_GROUP|$3
SYSCTRL group name|SYSCTRL_GROUP|$4
SYSMAINT group name|SYSMAINT_GROUP|
Default database path|DFTDBPATH|$home
TCP/IP Service name|SVCENAME|db2c_$1
CFG
    printf 'DB2COMM=TCPIP\nDB2_ATS_ENABLE=%s\n' "$7" > "$state/registry"
    printf 'Audit active|%s \nLog audit events|FAILURE\nLog checking events|FAILURE\nLog validate events|NONE\n' "$6" > "$state/audit"
    echo "$5" > "$state/fenced"
    : > "$state/dbdir"
}

# database INSTANCE NAME TABLESPACE... : a local database with its tablespaces, containers,
# configuration, two backups and an sqlite file holding DBAUTH
database() {
    inst=$1 db=$2 home=$(getent passwd "$1" | cut -d: -f6)
    shift 2
    dir=$home/sqllib/state/db/$db
    lower=$(echo "$db" | tr A-Z a-z)
    mkdir -p "$dir"
    echo "$db|$db|$home|Indirect" >> "$home/sqllib/state/dbdir"
    : > "$dir/tablespaces"
    : > "$dir/containers"
    id=0
    for space in "$@"; do
        echo "$id|$space|Database managed space|All permanent data. Regular table space." >> "$dir/tablespaces"
        echo "$id|0|$home/$inst/NODE0000/$db/T000000$id/C0000000.CAT|File" >> "$dir/containers"
        echo "$id|1|$home/$inst/NODE0000/$db/T000000$id/C0000001.CAT|File" >> "$dir/containers"
        id=$((id + 1))
    done
    cat > "$dir/history" <<HIST
1|20120101120000|20120101120005|/db2backup/$lower|$*
2|20120108120000|20120108120009|/db2backup/${lower}_weekly|$1
HIST
    cat > "$dir/db.cfg" <<CFG
Database configuration release level||0x0c00
HADR database role||STANDARD
Changed path to log files|NEWLOGPATH|
Path to log files||$home/$inst/NODE0000/SQL00001/SQLOGDIR/
Primary log archive method|LOGARCHMETH1|DISK:/db2arch/$lower/
Secondary log archive method|LOGARCHMETH2|OFF
Failover log archive path|FAILARCHPATH|/db2fail/$lower
CFG
    upper=$(echo "$inst" | tr a-z A-Z)
    rm -f "$dir/$db.sqlite"
    sqlite3 "$dir/$db.sqlite" "CREATE TABLE DBAUTH (GRANTEE TEXT, GRANTEETYPE TEXT, DBADMAUTH TEXT, CONNECTAUTH TEXT);
        INSERT INTO DBAUTH VALUES ('$upper', 'U', 'Y', 'Y'), ('PUBLIC', 'G', 'N', 'Y');"
}

instance db2inst1 /opt/ibm/db2/V9.5 db2iadm1 db2ctrl1 db2fenc1 FALSE YES
database db2inst1 SAMPLE SYSCATSPACE TEMPSPACE1 USERSPACE1
echo "REMDB|REMDB|DBNODE1|Remote" >> /home/db2inst1/sqllib/state/dbdir
instance db2inst2 /opt/ibm/db2/V9.7 db2iadm2 db2ctrl2 db2fenc2 TRUE NO
database db2inst2 TOOLSDB SYSCATSPACE USERSPACE1

for inst in db2inst1 db2inst2; do
    chown -R "$inst" "$(getent passwd "$inst" | cut -d: -f6)/sqllib"
done

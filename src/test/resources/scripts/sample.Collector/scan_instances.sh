#!/bin/sh
# the DB2 instances of every product copy that db2ls lists; $1 is the collector name
/usr/local/bin/db2ls -c | grep -v "^#" | cut -d: -f1 | while read -r copy; do "$copy/bin/db2ilist"; done

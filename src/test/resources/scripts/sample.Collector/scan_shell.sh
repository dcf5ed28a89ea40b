#!/bin/sh
# the shell the collector runs its DB2 commands with
echo /bin/bash

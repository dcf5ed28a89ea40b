#!/bin/sh
od -An -tx1 -v

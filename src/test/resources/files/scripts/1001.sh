#!/bin/sh
# Example deploy script of the example deployment
echo "deployed"

#!/usr/bin/env bash
# Starts the feed server stand-in in the background on port 80 and points the feed's host names
# at this machine with a hosts entry; prints its pid. Stop it with: kill "$(cat stubs/feed/server.pid)"
set -e
here=$(cd "$(dirname "$0")" && pwd)
hosts="www.cookbook.example feeds.cookbook.example feeds.example www.calteren.com www.foodsite.example www.recipesite.example www.recipes.example feeds.kitchen.example"
grep -q "feeds.kitchen.example" /etc/hosts || echo "127.0.0.1 $hosts" >> /etc/hosts
python3 "$here/server.py" & echo $! > "$here/server.pid"
for i in $(seq 50); do python3 -c "import socket; socket.create_connection(('127.0.0.1', 80), 1)" 2>/dev/null && exit 0; sleep 0.2; done
echo "feed server stand-in did not start" >&2; exit 1
